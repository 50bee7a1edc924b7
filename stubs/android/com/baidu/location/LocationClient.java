// Stand-in for the location SDK's LocationClient. start() makes one lookup on a background thread:
// the device's last known location from LocationManager (network, then GPS, then passive), turned
// into province/city/district by the Geocoder (getAdminArea/getLocality/getSubLocality). Every
// registered listener then gets, on the main thread, a TypeNetWorkLocation result, or a
// TypeCriteriaException one with null names when there is no location, no permission or no address.
// A result that arrives after stop() is dropped.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String[] PROVIDERS = {
			LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private int generation;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.geocoder = new Geocoder(this.context, Locale.CHINA);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** The Geocoder used for the address lookup. */
	public Geocoder getGeocoder() {
		return geocoder;
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		final int gen = ++generation;
		new Thread(() -> {
			final BDLocation result = locate();
			mainHandler.post(() -> deliver(gen, result));
		}, "LocationClient").start();
	}

	public synchronized void stop() {
		started = false;
		generation++;
	}

	private void deliver(int gen, BDLocation result) {
		synchronized (this) {
			if (!started || gen != generation) {
				return;
			}
		}
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(result);
		}
	}

	private BDLocation locate() {
		BDLocation failed = new BDLocation(BDLocation.TypeCriteriaException, null, null, null);
		Location location = lastKnownLocation();
		if (location == null || !Geocoder.isPresent()) {
			return failed;
		}
		try {
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return failed;
			}
			Address a = found.get(0);
			if (a.getAdminArea() == null && a.getLocality() == null) {
				return failed;
			}
			return new BDLocation(BDLocation.TypeNetWorkLocation, a.getAdminArea(), a.getLocality(), a.getSubLocality());
		} catch (Exception e) {
			return failed;
		}
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: try the next one
			}
		}
		return null;
	}
}
