/*
 * Registers a new account by phone number and a verification code sent by SMS. Request code 0
 * sends the code, code 1 submits the registration, and both replies come back through onResponse.
 * The 60-second cooldown between codes is measured from a time kept in ApplicationCache, not in
 * this activity. That way, reopening the screen during the cooldown resumes the countdown through
 * a VerifyCheck thread. On success the account and password go back to the caller as the activity
 * result.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.tool.HttpResponseInterface;
import com.valrerel.newstroe.tool.HttpTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		HttpResponseInterface {
	private TextView register, verify;
	private EditText account, code, password, repassword;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
		loadview();
	}

	private void loadview() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("注册");

		ImageView back = (ImageView) findViewById(R.id.back);
		account = (EditText) findViewById(R.id.account);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		repassword = (EditText) findViewById(R.id.repassword);
		register = (TextView) findViewById(R.id.register);
		verify = (TextView) findViewById(R.id.verify);

		// Resumes the cooldown display if a code was sent less than 60 seconds ago, even from an
		// earlier instance of this screen.
		if (System.currentTimeMillis()
				- ApplicationCache.INSTANCE.getLastVerify() <= 60 * 1000) {
			verify.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.reg_verify_disable));
			VerifyCheck check = new VerifyCheck();
			check.start();
		}

		back.setOnClickListener(this);
		verify.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Tells the caller that no account was created.
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.register:
			// Checks run in this order and the first failing one shows its message and stops; the
			// passwords are compared only after all fields are non-empty.
			if (password.getText().toString().equals("")) {
				Toast.makeText(mContext, "请输入密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (account.getText().toString().equals("")) {
				Toast.makeText(mContext, "请输入账号！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (code.getText().toString().equals("")) {
				Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!password.getText().toString()
					.equals(repassword.getText().toString())) {
				Toast.makeText(mContext, "两次密码不一致！", Toast.LENGTH_SHORT).show();
				break;
			}
			show("");
			RequestParams params = new RequestParams();
			params.add("userName", account.getText().toString());
			params.add("password", password.getText().toString());
			params.add("rePassword", repassword.getText().toString());
			params.add("activeCode", code.getText().toString());
			
			HttpTool.HttpPost(1, mContext,
					"https://admin.store-backend.example/user/reg", params, this,
					new TypeToken<BaseResult<Integer>>(){}.getType());
			break;

		case R.id.verify:
			// Taps during the cooldown do nothing at all, with no message.
			if (System.currentTimeMillis()
					- ApplicationCache.INSTANCE.getLastVerify() > 60 * 1000) {
				// 校验手机号格式
				Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
				Matcher m = p.matcher(this.account.getText().toString());
				if (m.matches()) {
					show("");
					RequestParams params1 = new RequestParams();
					params1.add("mobile", account.getText().toString());
					HttpTool.HttpPost(0, mContext,
							"http://admin.store-backend.example/user/sendActiveCode",
							params1, this,
							new TypeToken<BaseResult<Integer>>(){}.getType());
				} else {
					Toast.makeText(mContext, "请输入正确的手机号！", Toast.LENGTH_SHORT)
							.show();
				}

			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResponse(int resultCode, Object result) {
		switch(resultCode){
		// Request code -1 is reported as the phone number already being registered.
		case -1:
			disMiss();
			Toast.makeText(mContext, "该号码已经注册！", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			disMiss();
			// The cooldown starts only once the server has accepted the send, so a failed send
			// lets the user retry at once.
			ApplicationCache.INSTANCE.setLastVerify(System.currentTimeMillis());
			verify.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.reg_verify_disable));
			VerifyCheck check = new VerifyCheck();
			check.start();
			Toast.makeText(mContext, "验证码已发送至您的手机，请注意查收！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			disMiss();
			
			Toast.makeText(mContext, "注册成功！", Toast.LENGTH_SHORT).show();
			Intent in = new Intent();
			// Hands the credentials back so the caller can fill in or sign in with the new
			// account.
			in.putExtra("account", this.account.getText().toString());
			in.putExtra("password", this.password.getText().toString());
			setResult(RESULT_OK, in);
			finish();
			
			break;
		}
	}

	// 倒计时结束前每秒刷新验证码按钮文字，结束后恢复按钮
	class VerifyCheck extends Thread {
		@Override
		public void run() {
			super.run();
			// Stops early if the activity is finishing; otherwise it ticks once a second until 60
			// seconds have passed since the last send.
			while (!isFinishing() && System.currentTimeMillis()
					- ApplicationCache.INSTANCE.getLastVerify() <= 60 * 1000) {
				runOnUiThread(updateVerify);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Always restores the enabled look and label when the loop ends, including when it
			// ends because the activity is finishing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					verify.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.reg_verify));
					verify.setText("获取验证码");
				}
			});

		}
	}

	Runnable updateVerify = new Runnable() {

		@Override
		public void run() {
			// The arithmetic runs before the string is joined: 12500 ms elapsed gives 60 - 12 =
			// 48, shown as "48秒后重新获取".
			verify.setText(60
					- (System.currentTimeMillis() - ApplicationCache.INSTANCE
							.getLastVerify()) / 1000 + "秒后重新获取");
		}
	};

	@Override
	public void onFailure() {
		disMiss();
	}

}
