// Stand-in for Baidu location (a device service, not available here). There is no positioning
// device: start() reports one fix from the platform's last known location, when there is one, on
// the main thread; with no fix the listeners hear nothing, as with the real client.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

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
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnown();
				if (!started || fix == null) {
					return;
				}
				String address = option.needAddress ? fix.getLatitude() + "," + fix.getLongitude() : null;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(new BDLocation(address));
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			}
		} catch (SecurityException e) {
			// no location permission granted: no fix
		}
		return null;
	}
}
