/*
 * Launches the app under Robolectric as a device would and prints its first screen. The launcher
 * activity comes from the package manager's launch intent, is loaded by class name and is built
 * with that intent. The test waits until the area id has left the 0 that reset leaves and the shop
 * list has rows, then prints every visible text of the window, one per line.
 */
package com.valrerel.newstroe;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.valrerel.newstroe.cache.ApplicationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: starts the backend replacement, places the device, launches
 * the manifest's launcher activity and prints what its screen shows once the replies have come.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		TestSupport.placeDevice();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Class.forName returns Class<?>, hence the unchecked cast.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent()
				.getClassName());
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		TestSupport.waitFor(() -> ApplicationCache.INSTANCE.getAreaId() != 0
				&& ((LinearLayout) activity.findViewById(R.id.shopll)).getChildCount() > 0);
		System.out.println("==== " + launcher.getSimpleName() + " shows:");
		for (String text : TestSupport.texts(activity.getWindow().getDecorView()))
			System.out.println(text.replace('\n', ' '));
	}
}
