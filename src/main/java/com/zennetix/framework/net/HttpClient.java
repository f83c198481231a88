/*
 * A process-wide singleton that merges the common parameters with each request's own, runs the
 * POST on a pool of four daemon threads, and posts the outcome back through a main-looper Handler.
 * send snapshots the parameters and the connectivity state on the caller's thread and calls
 * onStart there. A worker thread then calls postForm or postMultipart, and both hand a Body writer
 * to execute. Every failure becomes one ERROR_* code through RequestException. Listeners therefore
 * see either onSuccess with the body or onFaild with a code, always followed by onFinish.
 */
package com.zennetix.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zennetix.framework.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's HTTP client: POSTs on background threads and calls its listeners on the main thread.
 * Common parameters (such as the token) go with every request, uploads included.
 */
public class HttpClient {
	/** No network connection; nothing was sent. */
	public static final int ERROR_NOT_CONNECTED = 1;
	/**
	 * The connect attempt timed out before any connection was made.
	 */
	public static final int ERROR_CONNECT_TIMEOUT = 2;
	/**
	 * Timed out after connecting, either while sending the body or while waiting for or reading
	 * the response.
	 */
	public static final int ERROR_READ_TIMEOUT = 3;
	/** The server answered with a status other than 2xx. */
	public static final int ERROR_HTTP_STATUS = 4;
	/** Any other failure: refused connection, unknown host, broken stream. */
	public static final int ERROR_IO = 5;

	/**
	 * 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
	private static final int READ_TIMEOUT_MS = 30 * 1000;
	private static final String CRLF = "\r\n";

	private static HttpClient instance;

	/**
	 * Insertion-ordered and guarded by its own lock, because requests copy it on whichever thread
	 * calls send.
	 */
	private final Map<String, String> commonParams = new LinkedHashMap<String, String>();
	/**
	 * At most four requests run at the same time; later ones wait in the executor's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpClient-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	private HttpClient() {
	}

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * Adds a parameter to every later request, replacing an earlier value of the same key.
	 */
	public void addCommonParameter(String key, String value) {
		synchronized (commonParams) {
			// A null value is stored as "", so form encoding never meets a null value from here.
			commonParams.put(key, value == null ? "" : value);
		}
	}

	public void asyncPost(String url, HttpRequestListener listener) {
		asyncPost(url, new RequestParams(), listener);
	}

	/**
	 * Form POST (application/x-www-form-urlencoded, UTF-8) of the common parameters and params.
	 */
	public void asyncPost(String url, RequestParams params, HttpRequestListener listener) {
		send(url, params, false, listener);
	}

	/**
	 * multipart/form-data POST: the common parameters and params as text parts, each FileInfo of
	 * params as a file part with its content type.
	 */
	public void uploadFile(String url, RequestParams params, final FileTransportListener listener) {
		// onFinish has no counterpart in FileTransportListener, so it is left empty.
		send(url, params, true, new HttpRequestListener() {
			@Override
			public void onStart() {
				listener.onTransportStart();
			}

			@Override
			public void onSuccess(String json) {
				listener.onTransportSuccess(json);
			}

			@Override
			public void onFaild(int errorCode) {
				listener.onTransportFaild(errorCode);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void send(final String url, final RequestParams params, final boolean multipart,
			final HttpRequestListener listener) {
		// Copied now, so parameters added after this call do not change this request.
		final Map<String, String> fields = fields(params);
		// Checked once before the request is queued. When offline, the worker skips the network
		// and reports ERROR_NOT_CONNECTED.
		final boolean connected = isConnected();
		final Handler main = new Handler(Looper.getMainLooper());
		// at once, on the caller's (main) thread: a screen's busy flag set here blocks a second request
		listener.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// This code survives only on the offline branch. Success sets it to 0, and a
				// RequestException sets its own code.
				int error = ERROR_NOT_CONNECTED;
				String body = null;
				if (connected) {
					try {
						body = multipart ? postMultipart(url, fields, params.files) : postForm(url, fields);
						error = 0;
					} catch (RequestException e) {
						error = e.code;
					}
				}
				final int errorCode = error;
				final String response = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (errorCode == 0) {
							listener.onSuccess(response);
						} else {
							listener.onFaild(errorCode);
						}
						// onFinish follows both outcomes, so a screen can clear its busy state in
						// one place.
						listener.onFinish();
					}
				});
			}
		});
	}

	private Map<String, String> fields(RequestParams params) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		synchronized (commonParams) {
			fields.putAll(commonParams);
		}
		if (params != null) {
			// Request params are added last, so a key present in both replaces the common value
			// while keeping the common key's position in the order.
			fields.putAll(params.params);
		}
		return fields;
	}

	@SuppressWarnings("deprecation")
	private static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String postForm(String url, Map<String, String> fields) throws RequestException {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Example: token "a b" and page "1" become token=a+b&page=1, because URLEncoder
				// encodes a space as "+".
				form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
		final byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
		// The byte length is known here, so execute can stream the body with a fixed
		// Content-Length.
		return execute(url, "application/x-www-form-urlencoded; charset=UTF-8", body.length, new Body() {
			@Override
			public void writeTo(HttpURLConnection connection) throws IOException {
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
		});
	}

	private static String postMultipart(String url, final Map<String, String> fields, final Map<String, FileInfo> files)
			throws RequestException {
		// A random boundary makes it unlikely that the boundary text appears inside any part.
		final String boundary = "----zennetix" + UUID.randomUUID().toString().replace("-", "");
		// -1 selects chunked streaming, since the total size of the files is not computed.
		return execute(url, "multipart/form-data; boundary=" + boundary, -1, new Body() {
			@Override
			public void writeTo(HttpURLConnection connection) throws IOException {
				OutputStream out = connection.getOutputStream();
				for (Map.Entry<String, String> field : fields.entrySet()) {
					// Each text part is a boundary line, a disposition with the key as name, a
					// text content type, a blank line, then the value and a CRLF. Keys and values
					// are written exactly as given.
					write(out, "--" + boundary + CRLF
							+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF
							+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
							+ field.getValue() + CRLF);
				}
				for (Map.Entry<String, FileInfo> file : files.entrySet()) {
					FileInfo info = file.getValue();
					write(out, "--" + boundary + CRLF
							+ "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
							+ info.file.getName() + "\"" + CRLF
							+ "Content-Type: " + (info.fileType == null ? "application/octet-stream" : info.fileType)
							+ CRLF + CRLF);
					// The file is copied in 8192-byte chunks straight to the connection, so it is
					// never held in memory as a whole.
					InputStream in = new FileInputStream(info.file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					write(out, CRLF);
				}
				// The closing boundary carries the trailing "--" that ends the multipart body.
				write(out, "--" + boundary + "--" + CRLF);
				out.close();
			}
		});
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POSTs the body (of the given length, or chunked when -1) and gives the 2xx response body (null
	 * when empty); failures come as RequestException with the error code.
	 */
	private static String execute(String url, String contentType, int length, Body body) throws RequestException {
		HttpURLConnection connection = null;
		boolean connected = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			// The streaming mode must be set before connect. Both modes stream the body instead of
			// buffering it whole.
			if (length >= 0) {
				connection.setFixedLengthStreamingMode(length);
			} else {
				connection.setChunkedStreamingMode(8192);
			}
			connection.connect();
			// From here on, a socket timeout counts as a read timeout, including one that happens
			// while the body is being written.
			connected = true;
			body.writeTo(connection);
			int status = connection.getResponseCode();
			// Only 200 to 299 pass. A 204 gives a null result below, while a 301 or a 500 gives
			// ERROR_HTTP_STATUS.
			if (status / 100 != 2) {
				throw new RequestException(ERROR_HTTP_STATUS);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return bytes.size() == 0 ? null : new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (SocketTimeoutException e) {
			throw new RequestException(connected ? ERROR_READ_TIMEOUT : ERROR_CONNECT_TIMEOUT);
		} catch (IOException | RuntimeException e) {
			throw new RequestException(ERROR_IO);
		} finally {
			if (connection != null) {
				// Runs on every path, success included.
				connection.disconnect();
			}
		}
	}

	private interface Body {
		void writeTo(HttpURLConnection connection) throws IOException;
	}

	/**
	 * A checked exception that carries the ERROR_* code from execute to the worker in send.
	 */
	private static class RequestException extends Exception {
		final int code;

		RequestException(int code) {
			super("HTTP request failed: " + code);
			this.code = code;
		}
	}
}
