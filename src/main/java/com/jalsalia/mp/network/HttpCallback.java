package com.jalsalia.mp.network;

/**
 * Http请求回调
 */
public interface HttpCallback {

	/**
	 * 请求完成后
	 */
	void onFinish();

	/**
	 * 请求开始
	 */
	void onStart(String tag);

	/**
	 * 请求出错
	 */
	void onError(String tag, int errorCode, String errorMsg);

	/**
	 * 请求成功
	 */
	void onSuccess(String tag, String responseBody);
}
