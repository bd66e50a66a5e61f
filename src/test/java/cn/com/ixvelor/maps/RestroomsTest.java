/*
 * Opens the 找找公厕 screen at a simulated fix and checks that the first fix alone triggers a restroom
 * search. It then checks that the location button moves the map to a newer fix and steps the
 * location overlay through its modes. The mode and the map centre are read from the same
 * MyLocationOverlay and MapView the screen uses.
 */
package cn.com.ixvelor.maps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import cn.com.ixvelor.baidumap.MyPoiOverlay;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.zzgc.Lbs_restroomActvity;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.MyLocationOverlay.LocationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 找找公厕: nearby restrooms on the first fix, and the location button's modes. */
@RunWith(RobolectricTestRunner.class)
public class RestroomsTest {

	@Test
	public void firstFixFindsRestroomsAndLocationButtonCyclesModes() {
		Gps.at(32.461948, 119.929523);
		Activity a = Robolectric.buildActivity(Lbs_restroomActvity.class).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		Ui.waitFor(() -> Gps.text(title).matches("找到\\d+个公厕"));
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		MyPoiOverlay pois = Gps.overlay(map, MyPoiOverlay.class);
		assertEquals("找到" + pois.size() + "个公厕", Gps.text(title));
		// The radius is read from the radius_wyqc resource.
		Gps.assertNearby(pois, 32.461948, 119.929523, Integer.parseInt(a.getString(R.string.radius_wyqc)));
		assertEquals("第一公厕", pois.getItem(0).getTitle());
		MyLocationOverlay me = Gps.overlay(map, MyLocationOverlay.class);
		assertEquals(LocationMode.NORMAL, me.getLocationMode());

		// A new fix is set before the button is pressed, so the recentring shows up on the map
		// centre.
		Gps.at(32.462, 119.93);
		a.findViewById(R.id.button1).performClick();
		assertEquals("正在定位……", ShadowToast.getTextOfLatestToast());
		// The first press shows the locating toast; once a fix arrives, the mode switches to
		// FOLLOWING and the map centres on the new latitude.
		Ui.waitFor(() -> me.getLocationMode() == LocationMode.FOLLOWING);
		assertEquals((int) (32.462 * 1e6), map.getMapCenter().getLatitudeE6());
		// Further presses cycle FOLLOWING to COMPASS and back to NORMAL without waiting, since
		// these steps need no fix.
		a.findViewById(R.id.button1).performClick();
		assertEquals(LocationMode.COMPASS, me.getLocationMode());
		a.findViewById(R.id.button1).performClick();
		assertEquals(LocationMode.NORMAL, me.getLocationMode());
	}
}
