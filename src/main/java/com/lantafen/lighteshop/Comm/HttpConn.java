/*
 * Wraps HttpURLConnection for blocking GET and form-encoded POST requests, each returning the
 * whole response body as one String. Both methods follow the same steps: open the connection, read
 * the body line by line, then disconnect and close the reader in finally. A null URL returns null.
 * Any exception, such as a network error or the IOException getInputStream throws for an error
 * status, is printed and also returns null, so callers can tell only null from text.
 */
package com.lantafen.lighteshop.Comm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConn {
	/**
	 * Get请求，获得返回数据
	 * 
	 * @param urlStr
	 * @return
	 */
	public String executeHttpGet(String urlStr) {
		if (urlStr == null) {
			return null;
		}
		URL url = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		String resultStr = null;
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buff = new BufferedReader(in);
			String line = "";
			StringBuffer strBuffer = new StringBuffer();
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = buff.readLine()) != null) {
				strBuffer.append(line);
			}
			resultStr = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnect runs before the reader is closed; each is null-checked because either
			// assignment may not have happened before the failure.
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}

	/**
	 * Post请求，获得返回数据
	 * 
	 * @param urlStr
	 * @param params
	 * @return
	 */
	public String executeHttpPost(String urlStr, String params) {
		if (urlStr == null) {
			return null;
		}
		URL url = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		String resultStr = null;
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeBytes sends only the low byte of each char, so params should already be
			// URL-encoded ASCII, whatever the Charset header says.
			dos.writeBytes(params);
			dos.flush();
			dos.close();
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buff = new BufferedReader(in);
			String line = "";
			StringBuffer strBuffer = new StringBuffer();
			while ((line = buff.readLine()) != null) {
				strBuffer.append(line);
			}
			resultStr = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}
}
