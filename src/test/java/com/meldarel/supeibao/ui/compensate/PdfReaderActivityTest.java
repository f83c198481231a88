/*
 * Checks PdfReaderActivity's download-and-cache flow. A first open fetches the notice into the
 * cache's pdf folder, named by sheet number, and shows its page count. A second open reads that
 * copy with the server stopped. Leaving mid-download stays silent, and a failed download leaves
 * neither file nor temp file. The notice URL comes from the archive detail that SheetController
 * loads for case 9006, and every reader is started through open with the title, sheet number and
 * URL extras.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.Config;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.DocumentDetail;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

public class PdfReaderActivityTest extends AppTestBase {

	@Test
	public void downloadsTheNoticeThenOpensTheSavedCopy() {
		loginAs(StubServer.COVERED_PHONE);
		// the archive of the closed case 9006 links its notice
		DocumentDetail[] detail = new DocumentDetail[1];
		// The listener only fills the holder; waitFor below polls it until the asynchronous load
		// has succeeded.
		SheetController.getInstance().loadDocumentDetail("P2026007", "9006", new Listener<DocumentDetail>() {
			@Override
			public void onTaskSuccess(DocumentDetail result) {
				detail[0] = result;
			}
		});
		waitFor(() -> detail[0] != null);
		File saved = new File(Config.CACHE_DIR + "/pdf", "9006.pdf");
		// Removing a copy left by an earlier run forces the first open to download.
		saved.delete();

		PdfReaderActivity first = open(detail[0].loss_notice, "9006");
		TextView page = first.findViewById(R.id.tv_pageNumber);
		waitFor(() -> page.getText().length() > 0);
		// "1/3" is current page over page count for the notice the stub server serves.
		assertEquals("1/3", page.getText().toString());
		assertTrue(ShadowToast.showedCustomToast("下载完成", R.id.tvTextToast));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(saved.isFile());
		// Once finished, only the final name may exist, not the ".tmp" file beside it.
		assertFalse(new File(saved.getPath() + ".tmp").exists());

		// without the server, the second visit reads the saved file
		server.stop();
		PdfReaderActivity second = open(detail[0].loss_notice, "9006");
		TextView secondPage = second.findViewById(R.id.tv_pageNumber);
		// No wait here: with the file already saved, the page number is set during setup.
		assertEquals("1/3", secondPage.getText().toString());
		assertFalse(second.isFinishing());
	}

	@Test
	public void leavingDuringTheDownloadStopsIt() throws Exception {
		// a server that has taken the request and not answered yet; it goes away after the screen
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 lets the system pick a free port; the socket accepts into its backlog but
			// nothing ever reads or answers, so the download hangs until destroy.
			Intent intent = new Intent(MainApplication.getInstance(), PdfReaderActivity.class)
					.putExtra(PdfReaderActivity.KEY_SHEET_NUMBER, "slow").putExtra(PdfReaderActivity.KEY_FILE_URL,
							"http://" + slow.getInetAddress().getHostAddress() + ":" + slow.getLocalPort() + "/n.pdf");
			Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().destroy();
		}
		// A second of polling gives a stopped download time to report; the assert then shows no
		// failure toast appeared.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(ShadowToast.showedCustomToast("下载失败", R.id.tvTextToast));
	}

	@Test
	public void aFailedDownloadSaysSoAndSavesNothing() {
		// The stub server has no such file; "404" only names the cache file.
		PdfReaderActivity reader = open(server.baseUrl() + "files/notice/none.pdf", "404");
		waitFor(() -> ShadowToast.showedCustomToast("下载失败", R.id.tvTextToast));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((TextView) reader.findViewById(R.id.tv_pageNumber)).getText().toString());
		assertFalse(new File(Config.CACHE_DIR + "/pdf", "404.pdf").exists());
		assertFalse(new File(Config.CACHE_DIR + "/pdf", "404.pdf.tmp").exists());
	}

	/**
	 * Setup runs the reader through resume, so the download has begun before this returns.
	 */
	private static PdfReaderActivity open(String url, String sheetNumber) {
		Intent intent = new Intent(MainApplication.getInstance(), PdfReaderActivity.class)
				.putExtra(PdfReaderActivity.KEY_TITLE, "赔案通知书")
				.putExtra(PdfReaderActivity.KEY_SHEET_NUMBER, sheetNumber)
				.putExtra(PdfReaderActivity.KEY_FILE_URL, url);
		return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
	}
}
