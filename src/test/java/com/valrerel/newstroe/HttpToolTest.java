/*
 * Exercises the three failure paths of HttpTool.HttpPost against the Backend. The callback records
 * each call as a string, and post sends a login form and runs the looper until one call is
 * recorded. Each test then expects exactly one failure and a toast with the message resource for
 * that case.
 */
package com.valrerel.newstroe;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.UserInfo;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpToolTest {

	private final List<String> calls = new ArrayList<String>();
	private final Context context = RuntimeEnvironment.getApplication();

	private final HttpResponseInterface callback = new HttpResponseInterface() {
		@Override
		public void onResponse(int resultCode, Object result) {
			// A success would record its code and the class of the parsed payload; none of these
			// tests expects one.
			calls.add("response " + resultCode + " " + ((BaseResult<?>) result).getResult().getClass().getSimpleName());
		}

		@Override
		public void onFailure() {
			calls.add("failure");
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private void post(String url, String password) {
		RequestParams params = new RequestParams();
		params.add("userName", "13800000000");
		params.add("password", password);
		// The anonymous TypeToken subclass keeps the generic type BaseResult<UserInfo> so the
		// reply can be parsed into it.
		HttpTool.HttpPost(7, context, url, params, callback, new TypeToken<BaseResult<UserInfo>>() {
		}.getType());
		TestSupport.waitFor(() -> !calls.isEmpty());
	}

	@Test
	public void aRefusedRequestShowsItsMessageAndFails() {
		// The wrong password is refused, which gives the request-error message.
		post("http://portal.example/user/login", "wrong");
		assertEquals("[failure]", calls.toString());
		assertEquals(context.getString(R.string.network_request_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreadableReplyShowsItsMessageAndFails() {
		// The image URL answers with bytes that are not JSON, which gives the parse-error message.
		post("http://portal.example/img/logo.png", "123456");
		assertEquals("[failure]", calls.toString());
		assertEquals(context.getString(R.string.json_parse_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkShowsItsMessageAndFailsAtOnce() {
		TestSupport.offline(() -> post("http://portal.example/user/login", "123456"));
		assertEquals("[failure]", calls.toString());
		assertEquals(context.getString(R.string.network_status_error), ShadowToast.getTextOfLatestToast());
	}
}
