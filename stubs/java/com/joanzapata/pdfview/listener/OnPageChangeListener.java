/*
 * Stand-in for com.joanzapata.pdfview.listener.OnPageChangeListener of the android-pdfview library,
 * which is not served by the package registries this project uses. Same name and method as the library.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    /**
     * @param page      the current page, 1 for the first
     * @param pageCount the number of pages of the document
     */
    void onPageChanged(int page, int pageCount);
}
