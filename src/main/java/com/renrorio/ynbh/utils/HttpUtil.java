/*
 * Synchronous HTTP POST helper. It encodes a parameter map as a UTF-8 form body, sends it with a
 * fixed length and 15-second timeouts, and returns the whole response as a string. Every failure,
 * from a bad URL to a non-200 status, comes back as null, so callers cannot tell the causes apart.
 * The call blocks, so it belongs off the main thread.
 */
package com.renrorio.ynbh.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求
 */
public class HttpUtil {
	/**
	 * Milliseconds; used for both the connect and the read timeout here and in ImageUtil.download.
	 */
	static final int TIMEOUT = 15000;

	/**
	 * 以表单 POST（UTF-8）提交参数，返回响应内容；连接失败或状态码不是 200 时返回 null。
	 */
	public String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Entries with a null value are left out rather than sent empty, so {a=1,
					// b=null} becomes a=1.
					if (e.getValue() == null) {
						continue;
					}
					// An ampersand goes only between pairs, so the body never starts or ends with
					// one.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length counts the encoded bytes, not characters, so multibyte text is sized
			// correctly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
