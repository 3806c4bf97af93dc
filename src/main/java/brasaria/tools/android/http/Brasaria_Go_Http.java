package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * The one HTTP helper of the SDK: form fields go out, the server's text comes back. Call it off the
 * UI thread.
 */
public class Brasaria_Go_Http {
	private static final String TAG = "Go_Http ==> ";
	private static final int DEFAULT_TIMEOUT = 15000;

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * Sends data (url-encoded form fields) with GET, appended to the url, or with POST as the body.
	 * isForm marks a POST body as form fields; headers may be null; a timeout of 0 or less takes
	 * 15 s. Returns the answer's body, or null when the server can't be reached or answers with an
	 * error status.
	 */
	public String Get_HttpString(String url, String data, boolean isGet, boolean isForm,
			Map<String, String> headers, int timeout) {
		HttpURLConnection conn = null;
		try {
			String target = url;
			if (isGet && data != null && data.length() > 0) {
				target = url + (url.contains("?") ? "&" : "?") + data;
			}
			Logs.i("info", TAG + target);
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (!isGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (isForm) {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
				}
				OutputStream out = conn.getOutputStream();
				out.write((data == null ? "" : data).getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.i("info", TAG + "status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logs.i("info", TAG + "failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins name, value, name, value, ... into url-encoded form fields; a null value is sent empty.
	 */
	public static String form(String... nameValues) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
