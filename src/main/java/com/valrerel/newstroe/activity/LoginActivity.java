/*
 * Logs a user in with an account and password, and opens registration, whose result fills the two
 * fields back in. The form goes to HttpTool, which calls back into onResponse or onFailure. On
 * success the user is put in ApplicationCache and written, with the typed password, to the
 * "newshop" preferences. The screen then finishes with RESULT_OK. A loading dialog is shown before
 * the request and dismissed in both callbacks.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.UserInfo;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpResponseInterface {

	private EditText account, password;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("登录");
		ImageView back = (ImageView) findViewById(R.id.back);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		back.setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register:
			// Request code 1 is the one onActivityResult checks for before copying the returned
			// account and password.
			startActivityForResult(new Intent(mContext, RegisterActivity.class), 1);
			break;
		case R.id.login:
			// Only exactly empty fields are refused. No trimming is done, so a single space counts
			// as input.
			if (account.getText().toString().equals("") || password.getText().toString().equals("")) {
				Toast.makeText(mContext, "请输入账号和密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			// From here every path ends in disMiss, in either onResponse or onFailure, so show and
			// disMiss stay paired.
			show("正在登录");
			RequestParams params = new RequestParams();
			params.add("userName", account.getText().toString());
			params.add("password", password.getText().toString());
			// The TypeToken tells HttpTool what to parse the reply into, which is what makes the
			// cast in onResponse hold. The code 0 is passed back but not read.
			HttpTool.HttpPost(0, mContext, "https://portal.example/user/login", params, this,
					new TypeToken<BaseResult<UserInfo>>() {
					}.getType());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			account.setText(data.getStringExtra("account"));
			password.setText(data.getStringExtra("password"));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(int resultCode, Object result) {
		disMiss();
		// HttpTool only calls onResponse with a non-null parsed object, but getResult itself may
		// still be null if the reply had no result field.
		UserInfo userinfo = ((BaseResult<UserInfo>) result).getResult();
		ApplicationCache.INSTANCE.setUserInfo(userinfo);
		// The file name "newshop" and the keys "userinfo" and "password" are what the app start
		// and logout code read and clear, as the tests exercise.
		SharedPreferences.Editor editor = getSharedPreferences("newshop", MODE_PRIVATE).edit();
		editor.putString("userinfo", new Gson().toJson(userinfo));
		editor.putString("password", password.getText().toString());
		editor.commit();
		Toast.makeText(mContext, "登录成功！", Toast.LENGTH_SHORT).show();
		// RESULT_OK tells whichever screen started this one that a user is now logged in.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure() {
		disMiss();
	}
}
