// Stand-in for the Baidu location SDK's LocationClient (no registry here serves the SDK). It is the
// device: after start() it reports, on the main thread, the position Android's LocationManager
// knows for GPS (getLastKnownLocation(GPS_PROVIDER)) as a BDLocation, or null when none is known;
// then again every scan span, as the SDK does for a span of 1000 ms or more (a shorter span means
// one fix). requestLocation() asks for one more report; it returns 1 when the client is not started.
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
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			report();
			if (option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		public void run() {
			report();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			main.post(scan);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(scan);
		main.removeCallbacks(once);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		main.post(once);
		return 0;
	}

	private void report() {
		if (!started) {
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		BDLocation fix = l == null ? null : new BDLocation(l.getLatitude(), l.getLongitude(),
				l.getAccuracy(), l.getBearing());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
