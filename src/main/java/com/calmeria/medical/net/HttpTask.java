package com.calmeria.medical.net;

import android.content.Context;

import com.calmeria.medical.utils.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the url, or POSTs param as a form body when it is not empty. A 200 answer's body goes to
 * INetwork.getResult; any failure removes the task, so its MyTask returns null.
 */
public class HttpTask extends Task<String> {

	protected Context context;
	protected String url;
	protected String param;
	protected INetwork network;

	public HttpTask(Context context, String url, String param, INetwork network) {
		this.context = context;
		this.url = url;
		this.param = param;
		this.network = network;
	}

	@Override
	public void run() {
		try {
			// Each attempt opens a new connection. The timeouts bound a hung server to about 15 s
			// to connect plus 30 s per read.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Without a body the request stays a GET. setDoOutput must come before writeBody asks
			// for the output stream.
			if (hasBody()) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				writeBody(conn);
			}
			// Any status but 200 falls through to removeCurrentTask, the same as an exception.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				network.getResult(new String(Utils.readAll(conn.getInputStream()), "UTF-8"));
				// Returning here keeps a successful request from also reaching removeCurrentTask.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		network.removeCurrentTask();
	}

	protected boolean hasBody() {
		// An empty param counts the same as null, so the request is a GET.
		return param != null && !param.equals("");
	}

	protected void writeBody(HttpURLConnection conn) throws Exception {
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(param.getBytes("UTF-8"));
		out.close();
	}
}
