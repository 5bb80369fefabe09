/*
 * Sends a multipart/form-data POST and returns the server's answer. The constructor opens the
 * connection and its output stream. After that, addFormField and addFilePart each write one part,
 * framed by the boundary, straight into the request body. send must come last and run only once,
 * since it writes the closing delimiter, closes the writer and reads the reply. The result is a
 * Bundle with the HTTP status under code and the body text under response.
 */
package com.velvovik.library.util;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 多附件上传工具类
 */
public class MultipartUploader {
	/**
	 * Fixed for the whole request and used to separate parts, so no part's content may contain it.
	 */
	private final String boundary;
	private String charset;
	private OutputStream outputStream;
	private PrintWriter writer;
	private HttpURLConnection connection;

	public MultipartUploader(String requestURL, String charset)
			throws IOException {
		this.charset = charset;
		// creates a unique boundary based on time stamp
		boundary = "===" + System.currentTimeMillis() + "===";
		URL url = new URL(requestURL);
		connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);

		// Headers must be set before getOutputStream below, which starts the request.
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		connection.setRequestProperty("User-Agent", "GK_ANDROID");

		outputStream = connection.getOutputStream();
		// PrintWriter auto-flush covers println and format but not append, which is why each part
		// is flushed by hand.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
				true);
	}

	public Bundle send() {
		String reponseStr = "";
		int code = 0;
		List<String> response = new ArrayList<>();

		writer.append("\r\n").flush();
		// A trailing -- after the boundary marks the end of the last part.
		writer.append("--" + boundary + "--").append("\r\n");
		writer.close();

		// checks server's status code first
		try {

			// For 4xx and 5xx statuses getInputStream throws, so the catch block asks for the code
			// again and reads getErrorStream instead.
			code = connection.getResponseCode();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
			reader.close();
		} catch (IOException e) {

			try {
				// code stays 0 if this call fails as well.
				code = connection.getResponseCode();
				InputStream errorStream = connection.getErrorStream();
				if (errorStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(errorStream));
					String line = null;
					while ((line = reader.readLine()) != null) {
						response.add(line);
					}

					reader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} finally {
			connection.disconnect();
		}

		// readLine drops line endings, so a body with the lines ok and id=7 comes back as okid=7.
		for (String str : response) {
			reponseStr += str;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		bundle.putString("response", reponseStr);

		return bundle;
	}

	public void addFilePart(String fieldName, InputStream uploadFile,
			String filename) throws IOException {
		// Part headers go through writer and are flushed before the raw file bytes go to
		// outputStream, which keeps the two streams in order.
		writer.append("--" + boundary).append("\r\n");
		writer.append(
				"Content-Disposition: form-data; name=\"" + fieldName
						+ "\"; filename=\"" + filename + "\"").append("\r\n");
		// The type is guessed from the filename's extension.
		writer.append(
				"Content-Type: " + URLConnection.guessContentTypeFromName(filename))
				.append("\r\n");
		writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		writer.append("\r\n");
		writer.flush();

		byte[] buf = new byte[4096];
		int len = 0;
		while ((len = uploadFile.read(buf)) != -1) {
			outputStream.write(buf, 0, len);
		}
		outputStream.flush();
		// The caller's stream is closed here once it has been fully copied.
		uploadFile.close();

		writer.append("\r\n");
		writer.flush();
	}

	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
				.append("\r\n");
		// Declares the same charset that the writer encodes text with.
		writer.append("Content-Type: text/plain; charset=" + charset).append(
				"\r\n");
		writer.append("\r\n");
		writer.append(value).append("\r\n");
		writer.flush();
	}
}
