/*
 * Restores a saved login when the process starts and sets up the shared image loader. onCreate
 * first reads the JSON user record stored under "userinfo" in the "newshop" preferences and parses
 * it with Gson into ApplicationCache. It then configures the ImageLoader singleton, which must be
 * initialised before any displayImage call in the fragments.
 */
package com.valrerel.newstroe.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrerel.newstroe.cache.ApplicationCache;
import com.valrerel.newstroe.orm.UserInfo;

public class PortalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		this.initUserinfo();
		initImageLoader(this);
	}

	private void initUserinfo() {
		SharedPreferences settings = getSharedPreferences("newshop", MODE_PRIVATE);
		String info = settings.getString("userinfo", "");
		// An empty string means no saved user, as written by logout in PersonalCenterFragment.
		if (!info.equals("")) {
			Gson gson = new Gson();
			UserInfo userinfo = gson.fromJson(info, UserInfo.class);
			if (userinfo != null)
				ApplicationCache.INSTANCE.setUserInfo(userinfo);
		}

	}


	private void initImageLoader(Context context) {
		// Disc cache files are named by an MD5 of the image URL, and the memory cache keeps a
		// single size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
	}

}
