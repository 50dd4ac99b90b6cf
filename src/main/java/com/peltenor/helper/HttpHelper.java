/*
 * Sends GET or POST requests and returns the whole reply body as UTF-8 text. request puts the
 * server setting in front of the url, or a built-in default when the setting is unset, and writes
 * a body only when one is given. Any status other than 200, or any exception, is treated as no
 * reply, so callers cannot tell a timeout from an error status.
 */
package com.peltenor.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's transport to its backend. Calls are synchronous on the calling thread and need no
 * looper. The server address is the setting ztalk.server (a system property), so every url here
 * is only a path and query.
 */
public class HttpHelper {
	public static final String SERVER = "ztalk.server";
	private static final int TIMEOUT = 15000;

	/**
	 * @return the reply text, or null when there is no reply
	 */
	public String HttpHelper_GET(String url) {
		return request("GET", url, null);
	}

	/**
	 * Sends body as UTF-8 text.
	 * @return the reply text, or null when there is no reply
	 */
	public String HttpHelper_POST(String url, String body) {
		return request("POST", url, body);
	}

	/**
	 * Signs a call: the MD5 (lower-case hex) of the path, the values in query order and the
	 * token last, joined by new lines.
	 */
	public String GetSig(String path, String... values) {
		StringBuilder text = new StringBuilder(path);
		for (String value : values) {
			// Each value follows a line break, so GetSig("/a", "1", "tok") hashes "/a\n1\ntok";
			// caller and server must use the same order.
			text.append('\n').append(value);
		}
		return MD5Utils.getMD5(text.toString());
	}

	private String request(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(System.getProperty(SERVER, "http://127.0.0.1:8765") + url)
					.openConnection();
			conn.setRequestMethod(method);
			// Connecting and reading each get their own 15-second limit.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// This runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
