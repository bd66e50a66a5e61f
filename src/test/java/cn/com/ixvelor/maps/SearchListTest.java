package cn.com.ixvelor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.bmfw.Lbs_SearchlistActivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result list a map screen opens: distances from the user and favourites. */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

	private static CloudPoiInfo place(int uid, String title, double lat, double lon) {
		CloudPoiInfo p = new CloudPoiInfo();
		p.uid = uid;
		p.title = title;
		p.address = title + "路1号";
		p.latitude = lat;
		p.longitude = lon;
		p.extras = Collections.<String, Object>singletonMap("C_HOTLINE", "0579-1234567");
		return p;
	}

	@Test
	public void listsPlacesWithDistanceAndSavesFavourites() {
		List<CloudPoiInfo> places = new ArrayList<CloudPoiInfo>();
		places.add(place(11, "第一公厕", 32.463748, 119.929523)); // about 200 m north
		places.add(place(12, "第四公厕", 32.461948, 119.945523)); // about 1.5 km east
		Constants.setResult(places);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Lbs_SearchlistActivity.class)
				.putExtra("latitude", 32.461948).putExtra("longitude", 119.929523)
				.putExtra("BMapType", BMapType.RESTROOM);
		Activity a = Robolectric.buildActivity(Lbs_SearchlistActivity.class, in).setup().get();
		assertEquals("公厕列表", Gps.text((TextView) a.findViewById(R.id.set_titleTextView)));
		ListView list = (ListView) a.findViewById(R.id.searchlist);
		shadowOf(list).populateItems();
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("第一公厕", Gps.text((TextView) first.findViewById(R.id.textcache)));
		assertEquals("第一公厕路1号", Gps.text((TextView) first.findViewById(R.id.textaddress)));
		assertEquals("0579-1234567", Gps.text((TextView) first.findViewById(R.id.textnum)));
		assertEquals("200米", Gps.text((TextView) first.findViewById(R.id.textdistance)));
		assertEquals("1.5公里", Gps.text((TextView) second.findViewById(R.id.textdistance)));

		CheckBox fav = (CheckBox) second.findViewById(R.id.collectcb);
		assertFalse(fav.isChecked());
		fav.performClick();
		assertTrue(a.getSharedPreferences("hot_point_is_show", Context.MODE_PRIVATE).getBoolean("12", false));
		fav.performClick();
		assertFalse(a.getSharedPreferences("hot_point_is_show", Context.MODE_PRIVATE).getBoolean("12", true));
	}
}
