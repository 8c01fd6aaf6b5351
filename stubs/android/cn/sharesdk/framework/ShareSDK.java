// Stand-in for ShareSDK (a share service): sharing goes through Android's own share chooser,
// which needs no setup.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
