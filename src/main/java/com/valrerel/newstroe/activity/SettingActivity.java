/*
 * Settings screen with back, version-check and logout actions. Logout only acts when a user is
 * cached. It clears the cached user and empties the stored password and userinfo in the "newshop"
 * preferences. It then opens the login screen for a result with request code 123.
 */
package com.valrerel.newstroe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerel.newstroe.R;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.tool.VersionUpdate;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.setting_layout);
		loadview();
	}

	private void loadview() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView logout = (TextView) findViewById(R.id.logout);
		ImageView back = (ImageView) findViewById(R.id.back);
		title.setText("设置");

		RelativeLayout update = (RelativeLayout) findViewById(R.id.update);
		update.setOnClickListener(this);
		logout.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.logout:
			// Without a signed-in user the logout tap does nothing.
			if (ApplicationCache.INSTANCE.getUserInfo() != null) {
				ApplicationCache.INSTANCE.setUserInfo(null);
				SharedPreferences settings = getSharedPreferences("newshop", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("password", "");
				editor.putString("userinfo", "");
				// Emptying the stored values, not only the in-memory user, keeps the old
				// credentials from being read back on a later start.
				editor.commit();
				Intent in = new Intent(this.mContext, LoginActivity.class);
				startActivityForResult(in, 123);
			}
			break;
		case R.id.update:
			// Hands the check to VersionUpdate with this activity as its context.
			VersionUpdate update = new VersionUpdate(this);
			update.checkVersion();
			break;
		}
	}

}
