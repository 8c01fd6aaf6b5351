// Stand-in for the Baidu location SDK (a device). After start() it reports, on the main thread and
// every scan span until stop(), the last position Android's LocationManager knows and the address
// Android's Geocoder gives for it; an unknown position or address comes as null names.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
				listener.onReceiveLocation(location);
			// Any span above 0 repeats here; Baidu's client locates only once for spans under 1000
			// ms.
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	/**
	 * Reads only the newest last-known fix of enabled providers, never a new one as Baidu's client
	 * does; coordinates stay Android's WGS84, not Baidu's default GCJ-02.
	 */
	private BDLocation locate() {
		Location position = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (position == null || last.getTime() > position.getTime()))
					position = last;
			}
		} catch (SecurityException e) {
			position = null;
		}
		if (position == null)
			return new BDLocation(0, 0, null, null, null);
		Address address = null;
		if (option.needAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(position.getLatitude(),
						position.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					address = found.get(0);
			} catch (Exception e) {
				address = null;
			}
		}
		return new BDLocation(position.getLatitude(), position.getLongitude(),
				address == null ? null : address.getAdminArea(), address == null ? null : address.getLocality(),
				address == null ? null : address.getSubLocality());
	}
}
