/*
 * A loading dialog in the CustomProgressDialog style, built only through createDialog, whose text
 * can be set after creation.
 */
package com.valrerel.newstroe.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valrerel.newstroe.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	/**
	 * The content view is set here, so the text view that setMessage looks up already exists once
	 * createDialog returns.
	 */
	private LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.inner_loadingdialog);
	}

	public static LoadingDialog createDialog(Context context) {
		return new LoadingDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.loaingdialog_textview)).setText(message);
	}
}
