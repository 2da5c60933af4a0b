/*
 * Builds a multipart/form-data body in memory and lets HttpTask.run send it and handle the answer.
 * Each name=value pair of param becomes a text part, and the file, when given, becomes a part
 * named "file". A closing boundary ends the body.
 */
package com.calmeria.medical.net;

import android.content.Context;

import com.calmeria.medical.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Like HttpTask, but always POSTs: each name=value pair of param and the file as
 * multipart/form-data.
 */
public class HttpTaskWithUploadFile extends HttpTask {

	private static final String BOUNDARY = "----calmeriaUploadBoundary";
	private File file;

	public HttpTaskWithUploadFile(Context context, String url, String param, File file,
			INetwork network) {
		super(context, url, param, network);
		this.file = file;
	}

	@Override
	protected boolean hasBody() {
		// Returning true makes HttpTask.run set POST and call writeBody even when param is empty,
		// so a file can be sent on its own.
		return true;
	}

	@Override
	protected void writeBody(HttpURLConnection conn) throws Exception {
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Pairs are sent as they stand, without URL-decoding. For "a=1&=x&b" only a=1 becomes a
		// part: "=x" has its '=' at 0 and "b" has none, so both are skipped. A null param throws
		// here, and run turns that into removeCurrentTask.
		for (String pair : param.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				part(body, "name=\"" + pair.substring(0, eq) + "\"", pair.substring(eq + 1).getBytes("UTF-8"));
			}
		}
		if (file != null) {
			part(body, "name=\"file\"; filename=\"" + file.getName() + "\"", Utils.getBytesFromFile(file));
		}
		// The closing delimiter carries two extra dashes. Each earlier part already ends with the
		// CRLF that part() writes.
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
	}

	private static void part(ByteArrayOutputStream body, String disposition, byte[] data) throws Exception {
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n".getBytes("UTF-8"));
	}
}
