/*
 * Callback pair that HttpTool uses to report a parsed reply or a failure.
 */
package com.valrerel.newstroe.tool;

/**
 * HttpTool的回调，resultCode为请求时传入的编号
 */
public interface HttpResponseInterface {

	void onResponse(int resultCode, Object result);

	void onFailure();
}
