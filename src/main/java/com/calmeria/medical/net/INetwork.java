/*
 * Callbacks a network task uses to hand back its result, drop references on cancel, or report an
 * error.
 */
package com.calmeria.medical.net;

public interface INetwork {

	/**
	 * 返回网络请求结果
	 */
	public void getResult(String result);

	/**
	 * 取消任务的时候清理资源引用
	 */
	public void removeCurrentTask();

	/**
	 * 获取网络请求时有错误信息反馈
	 */
	public void returnError(String errInfo);
}
