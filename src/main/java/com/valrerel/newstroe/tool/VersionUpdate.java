/*
 * Asks the server for its latest version and compares its code with the installed versionCode. A
 * higher server code opens a dialog whose download button views the given url; otherwise a toast
 * says the app is current. Failures are left to HttpTool's own toast.
 */
package com.valrerel.newstroe.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.valrerel.newstroe.constants.CommonConstants;
import com.valrerel.newstroe.orm.BaseResult;
import com.valrerel.newstroe.orm.Version;

/**
 * 检查新版本：比服务器上的最新版本旧时提供下载
 */
public class VersionUpdate implements HttpResponseInterface {

	private Activity mActivity;

	public VersionUpdate(Activity activity) {
		mActivity = activity;
	}

	public void checkVersion() {
		// The request has no parameters; the reply is parsed as BaseResult<Version>.
		HttpTool.HttpPost(0, mActivity, CommonConstants.SERVER_URL + "/mobi/getVersion", new RequestParams(), this,
				new TypeToken<BaseResult<Version>>() {
				}.getType());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(int resultCode, Object result) {
		final Version version = ((BaseResult<Version>) result).getResult();
		int current;
		try {
			current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unreadable installed version counts as 0, so any positive server code leads to
			// the download offer.
			current = 0;
		}
		// Only a strictly greater code offers a download. For example, server 2 against installed
		// 1 shows the dialog, while installed 2 gets the toast.
		if (version.getVersionCode() > current) {
			new AlertDialog.Builder(mActivity).setTitle("发现新版本 " + version.getVersionName())
					.setMessage("是否下载新版本？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_VIEW on the url hands the download to whatever app handles
							// that link.
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
						}
					}).setNegativeButton("取消", null).show();
		} else {
			Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Nothing to do here, because HttpTool has already shown the failure toast.
	 */
	@Override
	public void onFailure() {
	}
}
