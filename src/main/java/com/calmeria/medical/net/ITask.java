/*
 * Hooks a caller implements around a request: before it, on its result, and on cancellation.
 */
package com.calmeria.medical.net;

public interface ITask {

	/**
	 * 在请求网络之前执行的操作
	 */
	public void preExecute();

	/**
	 * 获取请求网络后的返回结果
	 * 
	 * @param responseResult
	 *            请求网络的结果
	 */
	public void getResponseResult(String responseResult);

	public void cancelNetwork();
}
