/*
 * Same lifecycle and dialog handling as BaseActivity, but for screens that host fragments on
 * FragmentActivity. onCreate registers with AppManager, sets mContext, then runs createActivity,
 * and onDestroy hands the activity back to AppManager.
 */
package com.valrerel.newstroe.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valrerel.newstroe.app.AppManager;
import com.valrerel.newstroe.widget.LoadingDialog;

/**
 * 所有 界面（有fragment 的 ）的基类
 * 
 */

public abstract class BaseFragmentActivity extends FragmentActivity{

	protected Context mContext;
	private LoadingDialog loadingDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入activity到程序管理中
		AppManager.INSTANCE.addActivity(this);
		mContext = this;
		// mContext must already be set here because subclasses use it inside createActivity.
		createActivity(savedInstanceState);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.INSTANCE.finishActivity(this);
	}
	
	protected abstract void createActivity(Bundle savedInstanceState);
	/**
	 * 显示加载
	 */
	protected void show(String text) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		// An empty text falls back to the default loading label.
		if (text.equals(""))
			loadingDialog.setMessage("正在加载");
		else
			loadingDialog.setMessage(text);
		loadingDialog.show();
	}

	/**
	 * 消失加载
	 */
	protected void disMiss() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the reference makes the next show create a new dialog.
			loadingDialog = null;
		}
	}
}
