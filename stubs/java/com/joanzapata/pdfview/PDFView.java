/*
 * Stand-in for com.joanzapata.pdfview.PDFView of the android-pdfview library (a PDF renderer), which is
 * not served by the package registries this project uses. It has only the members the app calls:
 * fromFile(File) gives a Configurator with defaultPage, onPageChange and load. load() reads the file,
 * counts its pages from the PDF's page objects, reports the current page (1-based) through the listener
 * and shows "page / pageCount" as text. It renders no page content (there is no PDF engine here).
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    /** A page object: "/Type /Page", not "/Type /Pages". */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    /** The page count of a page tree node, used when the page objects are compressed. */
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0) {
            canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    /**
     * Counts the pages of a PDF file.
     *
     * @throws RuntimeException if the file cannot be read, is not a PDF or has no page
     */
    private static int countPages(File file) {
        String text;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // ISO-8859-1 maps every byte to one char, so binary streams do not disturb the search.
            text = bytes.toString("ISO-8859-1");
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
        if (!text.startsWith("%PDF-")) {
            throw new RuntimeException(file + " is not a PDF file");
        }
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            // The root of the page tree has the largest count.
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        if (pages == 0) {
            throw new RuntimeException(file + " has no page");
        }
        return pages;
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** @param defaultPage the page shown first, 1 for the first page */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            pageCount = countPages(file);
            currentPage = Math.max(1, Math.min(defaultPage, pageCount));
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
