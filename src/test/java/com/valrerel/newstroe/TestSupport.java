/*
 * Shared helpers for the Robolectric tests. reset restarts the Backend and clears the static
 * ApplicationCache and geocoder list; placeDevice and located then give the location manager,
 * geocoder and cache a position in 天河区, so tests call them in that order. waitFor is how tests
 * observe asynchronous replies: it runs the main looper until a condition holds. The other helpers
 * read rows and texts off views, follow taps to the activity they start, cut the network around an
 * action and build fixtures from JSON.
 */
package com.valrerel.newstroe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.valrerel.newstroe.cache.ApplicationCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend replacement afresh, places the device and waits for the app's replies. */
public final class TestSupport {

	public static void reset() throws IOException {
		// The Backend starts afresh first. Then every cache field is cleared, since the cache is a
		// static instance that an earlier test may have filled.
		Backend.start();
		ApplicationCache cache = ApplicationCache.INSTANCE;
		cache.setUserInfo(null);
		cache.setProvince(null);
		cache.setCity(null);
		cache.setDistrict(null);
		cache.setLatitude(0);
		cache.setLongitude(0);
		cache.setAreaId(0);
		cache.setLastVerify(0);
		// Without placeDevice, the geocoder then finds no address.
		FixedGeocoder.addresses = new ArrayList<Address>();
	}

	/** Puts the device in 广州市天河区 (area 100 of the backend's data). */
	public static void placeDevice() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(23.13);
		location.setLongitude(113.33);
		location.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		// simulateLocation makes this the last known location and delivers it to registered
		// listeners.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("广州市");
		address.setSubLocality("天河区");
		FixedGeocoder.addresses = Collections.singletonList(address);
	}

	/** The cache as the home tab leaves it once it has located the device in 天河区. */
	public static void located() {
		ApplicationCache cache = ApplicationCache.INSTANCE;
		cache.setProvince("广东省");
		cache.setCity("广州市");
		cache.setDistrict("天河区");
		cache.setLatitude(23.13);
		cache.setLongitude(113.33);
		cache.setAreaId(100);
	}

	/** Runs the main looper until the condition holds, as replies come in from the backend. */
	public static void waitFor(BooleanSupplier condition) {
		// Waits fifteen seconds of wall time at most. Each round runs what the main looper has
		// queued, then sleeps 20 ms so replies can arrive from other threads.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the screen");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds runs whatever the step that made it true has
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one started last, created and shown as Android would. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		// getNextStartedActivity removes the oldest intent not yet read, so calls must follow the
		// order in which the screen started activities.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the shown text views under a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An INVISIBLE or GONE view hides its whole subtree, so nothing under it is collected.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** A list's own adapter, without the pull-to-refresh header and footer. */
	public static Adapter adapter(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** The first text of each row of a list. */
	public static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++)
			names.add(texts(adapter(list).getView(i, null, list)).get(0));
		return names;
	}

	/** Taps a row of a list, as its item click listener sees it. */
	public static void clickItem(AdapterView<?> list, int position) {
		// The listener counts header rows, so the header count is added to the position: with one
		// header, row 1 goes out as position 2.
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		list.performItemClick(adapter(list).getView(position, null, list), position + headers, 0);
	}

	/** Runs an action while the device has no network. */
	public static void offline(Runnable action) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// A null active network info stands for no connection; the previous value is restored
		// after the action runs.
		shadowOf(manager).setActiveNetworkInfo(null);
		action.run();
		shadowOf(manager).setActiveNetworkInfo(network);
	}

	/** An item as the backend's JSON gives it. */
	public static <T> T item(String json, Class<T> type) {
		// Gson's fromJson reads leniently, which the tests' single-quoted JSON relies on.
		return new Gson().fromJson(json, type);
	}
}
