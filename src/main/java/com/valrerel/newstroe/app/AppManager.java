/*
 * Holds a single, process-wide stack of activities that are added and later finished through it.
 */
package com.valrerel.newstroe.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 程序中打开的activity
 */
public enum AppManager {
	INSTANCE;

	private final Stack<Activity> activities = new Stack<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 结束Activity并从堆栈中移除
	 */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
		// Checking isFinishing keeps finish from being called again on an activity that is already
		// closing.
		if (!activity.isFinishing())
			activity.finish();
	}
}
