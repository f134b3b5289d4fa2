package com.pelderia.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * GETs the url and returns the body as UTF-8 text; any status but 200 throws IOException.
	 */
	public static String getMsg(String url) throws IOException {
		// Any query string must already be in the url; callers build it with getData.
		return read((HttpURLConnection) new URL(url).openConnection(), url);
	}

	/**
	 * POSTs the map as a form body (getData), so that its values stay out of the url; otherwise as getMsg.
	 */
	public static String postMsg(String url, Map<String, String> map) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Requesting output makes HttpURLConnection send a POST instead of the default GET.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body is encoded as UTF-8 to match the charset in the Content-Type header.
		out.write(getData(map).getBytes("UTF-8"));
		out.close();
		return read(conn, url);
	}

	private static String read(HttpURLConnection conn, String url) throws IOException {
		try {
			// Every code other than 200, including other 2xx codes such as 204, throws before the
			// body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			in.close();
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on any exception, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * Builds "k=v&k2=v2"; values are URL-encoded as UTF-8, a null value becomes "".
	 */
	public static String getData(Map<String, String> map) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The separator goes only between pairs, so an empty map gives an empty string.
			if (sb.length() > 0)
				sb.append('&');
			String value = entry.getValue() == null ? "" : entry.getValue();
			// Only values are encoded; keys must already be URL-safe. For example, catid "a b"
			// becomes "catid=a+b". Pair order follows the map's iteration order.
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
