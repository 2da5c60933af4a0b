/*
 * Runs one HTTP request, optionally with a file upload, from an AsyncTask and delivers the
 * response text to an ITask on the UI thread. doInBackground builds an HttpTask or an
 * HttpTaskWithUploadFile with itself as the INetwork callback and submits it to a new
 * TaskExecutor. It then polls once per second until getResult stores a result or removeCurrentTask
 * clears the tasks.
 */
package com.calmeria.medical.net;

import android.os.AsyncTask;

import java.io.File;

public class MyTask extends AsyncTask<Integer, Integer, String> implements
		INetwork {

	private HttpTaskWithUploadFile uploadTask;
	private HttpTask httpTask;

	private String requestUrl;
	private ITask it;
	private String requestParam = "";

	private String netResult;

	public File file;
	/**
	 * Both must be set before execute, because doInBackground reads them to choose the upload
	 * task.
	 */
	public boolean needUpload;

	public MyTask(String _requestUrl, String _requestParam, ITask _it) {
		this.requestUrl = _requestUrl;
		this.requestParam = _requestParam;
		// A null parameter string becomes empty, so the HTTP task always receives a non-null
		// value.
		if (this.requestParam == null) {
			this.requestParam = "";
		}
		this.it = _it;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Integer... params) {
		try {
			// A null or empty URL returns null without a network call, and onPostExecute passes
			// that null on to the ITask.
			if (requestUrl == null || requestUrl.equals("")) {
				return null;
			}

			if (needUpload) {
				uploadTask = new HttpTaskWithUploadFile(null, requestUrl,
						requestParam, file, this);
			} else {
				httpTask = new HttpTask(null, requestUrl, requestParam, this);
			}

			TaskExecutor taskExecutor = new TaskExecutor(null);
			if (taskExecutor != null) {
				if (uploadTask != null) {
					taskExecutor.execute(uploadTask);
				} else if (httpTask != null) {
					taskExecutor.execute(httpTask);
				}
			}

			// Poll until the task reports a result or is removed, or until cancel(true) interrupts
			// the wait
			while (true) {
				if (netResult != null) {
					return netResult;
				}
				// Clearing both task fields, from removeCurrentTask or onCancelled, ends the loop
				// with a null result.
				if (uploadTask != null || httpTask != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return null;
					}
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String _responseResult) {
		if (it != null) {
			it.getResponseResult(_responseResult);
		}
	}

	@Override
	protected void onCancelled() {
		uploadTask = null;
		httpTask = null;
		if (it != null) {
			it.cancelNetwork();
		}
	}

	@Override
	public void getResult(String _netResult) {
		this.netResult = _netResult;
	}

	@Override
	public void removeCurrentTask() {
		uploadTask = null;
		httpTask = null;
	}

	@Override
	public void returnError(String errInfo) {
		if (it != null) {
			it.getResponseResult(null);
		}
	}

}
