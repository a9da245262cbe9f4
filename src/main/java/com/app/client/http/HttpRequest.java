/*
 * Fetches a URL with a GET and returns its body as text.
 */
package com.app.client.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET requests.
 */
public class HttpRequest {

	/**
	 * Returns the body as UTF-8 text, or null when the request fails.
	 */
	public static String fetchText(String url) {
		try {
			// HttpURLConnection sends a GET by default; a status of 400 or more makes
			// getInputStream throw, so an error page also ends as null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
					body.write(buf, 0, len);
				in.close();
				return body.toString("UTF-8");
			} finally {
				// Runs whether the read worked or not, so the connection is closed before any
				// exception reaches the catch.
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
