/*
 * Posts form parameters over one shared AsyncHttpClient and parses the text reply with Gson into
 * the Type the caller gives. Exactly one callback method runs per call. onResponse gets the
 * caller's code and a non-null object. onFailure follows a toast for no network, a parse failure
 * or a failed request. With no connection, onFailure runs at once, inside the HttpPost call,
 * before anything is sent.
 */
package com.valrerel.newstroe.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valrerel.newstroe.R;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 提交表单，把返回的JSON解析成type并回调
 */
public class HttpTool {

	/** 每个请求用自己的HttpContext，并发的请求不会拿到别人已释放的连接 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// Wrapping the context in a BasicHttpContext gives each request its own attribute store,
		// while lookups still fall back to the shared context passed in.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	public static void HttpPost(final int code, final Context context, String url, RequestParams params,
			final HttpResponseInterface callback, final Type type) {
		// A null NetworkInfo means no active network at all, which is handled the same as a
		// network that is not connected.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, R.string.network_status_error, Toast.LENGTH_SHORT).show();
			callback.onFailure();
			return;
		}
		// The request is tied to context, so the response handler's toasts and callbacks use that
		// same context.
		client.post(context, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Object result;
				try {
					// Gson returns null for an empty body and throws JsonParseException for
					// malformed JSON. Both end up as null here.
					result = new Gson().fromJson(responseString, type);
				} catch (JsonParseException e) {
					result = null;
				}
				if (result == null) {
					Toast.makeText(context, R.string.json_parse_error, Toast.LENGTH_SHORT).show();
					callback.onFailure();
				} else {
					// code is handed back unchanged so that one callback can tell its requests
					// apart.
					callback.onResponse(code, result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, R.string.network_request_error, Toast.LENGTH_SHORT).show();
				callback.onFailure();
			}
		});
	}
}
