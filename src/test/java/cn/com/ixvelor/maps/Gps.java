/*
 * Helpers shared by the map tests. at() feeds a GPS fix through Robolectric's LocationManager
 * shadow, so a screen gets a location the way it would on a device. overlay() and text() read what
 * a screen shows. metres() measures the great-circle distance that assertNearby() uses to check
 * markers against a radius and an order.
 */
package cn.com.ixvelor.maps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

/** Puts the device at a GPS position the Android way, and finds things on the map screens. */
final class Gps {
	private Gps() {
	}

	/**
	 * The GPS provider is switched on before the fix is simulated, so the fix comes from an
	 * enabled provider. Calling this again with new coordinates is how a test moves the device.
	 */
	static void at(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * Returns the first overlay of the type, in the map's overlay order, or null when there is
	 * none. Callers that expect one must check for null or assert.
	 */
	static <T> T overlay(MapView map, Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	/**
	 * Haversine formula on a sphere of radius 6371000 m, worked from the E6 integer coordinates.
	 * For example, two points 1000 E6 units (0.001°) apart in latitude come out at about 111 m.
	 */
	static double metres(GeoPoint a, GeoPoint b) {
		double la1 = Math.toRadians(a.getLatitudeE6() / 1E6), la2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLo = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Every marker lies within the radius of the user, nearest first. */
	static void assertNearby(ItemizedOverlay<?> markers, double lat, double lon, int radius) {
		// The user point is truncated to E6 like the markers. last starts at 0, so the first
		// marker only has to be within the radius, and an empty overlay passes.
		GeoPoint me = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		double last = 0;
		for (int i = 0; i < markers.size(); i++) {
			double d = metres(me, markers.getItem(i).getPoint());
			Assert.assertTrue(markers.getItem(i).getTitle() + " at " + d + " m", d <= radius && d >= last);
			last = d;
		}
	}
}
