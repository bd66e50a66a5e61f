/*
 * Checks the office map, Lbs_partmentActivity, and its search screen LookForJG under Robolectric,
 * with Gps.at given a fixed point first. partment opens the map and checks that the title's count,
 * the overlay, the search radius and the list handed to Constants all agree. The tests reach
 * LookForJG through the map's request for a result and build it from the recorded intent. Because
 * the two activities are built separately, its result is handed back to the map with
 * receiveResult.
 */
package cn.com.ixvelor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.baidumap.CloudOverlay;
import cn.com.ixvelor.baidumap.MyPoiOverlay;
import cn.com.ixvelor.jgfb.LookForJG;
import cn.com.ixvelor.jgfb.Lbs_partmentActivity;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 机构分布 near 南阳's centre and its office search (LookForJG). */
@RunWith(RobolectricTestRunner.class)
public class GovernmentOfficesTest {

	private Activity partment() {
		Gps.at(32.998824, 112.538386);
		Activity a = Robolectric.buildActivity(Lbs_partmentActivity.class).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		// The title shows a count of offices only once the nearby search has finished.
		Ui.waitFor(() -> Gps.text(title).matches("找到\\d+个机构"));
		MyPoiOverlay offices = Gps.overlay((MapView) a.findViewById(R.id.bmapView), MyPoiOverlay.class);
		assertEquals("找到" + offices.size() + "个机构", Gps.text(title));
		// Every office must lie within the radius set in the radius_jgfb string resource.
		Gps.assertNearby(offices, 32.998824, 112.538386, Integer.parseInt(a.getString(R.string.radius_jgfb)));
		// the found offices reach the list screen
		assertEquals(offices.size(), Constants.getResult().size());
		assertTrue(a.findViewById(R.id.set_title_saveButton).isClickable());
		return a;
	}

	private static void search(Activity look, String key) {
		EditText et = (EditText) look.findViewById(R.id.keytext);
		et.requestFocus();
		// Also sets the shadow's current focus, so the activity finds the field focused when the
		// search button is pressed.
		shadowOf(look).setCurrentFocus(et);
		et.setText(key);
		look.findViewById(R.id.keybtn).performClick();
		Ui.waitFor(() -> true);
	}

	@Test
	public void officeSearchReturnsTheChosenOfficeToTheMap() {
		Activity a = partment();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertEquals("南阳市民政局", Gps.overlay(map, MyPoiOverlay.class).getItem(0).getTitle());

		a.findViewById(R.id.find_btn).performClick();
		ShadowActivity.IntentForResult find = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LookForJG.class.getName(), find.intent.getComponent().getClassName());
		Activity look = Robolectric.buildActivity(LookForJG.class, find.intent).setup().get();

		// An empty key only prompts. An unknown key hides the result list and shows the failure
		// toast.
		search(look, "");
		assertEquals("先输入查询条件吧", ShadowToast.getTextOfLatestToast());
		search(look, "火星");
		assertEquals(View.GONE, look.findViewById(R.id.findlistline).getVisibility());
		assertEquals("机构搜索失败", ShadowToast.getTextOfLatestToast());

		search(look, "办事处");
		ListView list = (ListView) look.findViewById(R.id.partmentlist);
		Ui.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, look.findViewById(R.id.findlistline).getVisibility());
		// populateItems lays out the list rows so that getChildAt returns them.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("新华街道办事处", Gps.text((TextView) row.findViewById(R.id.textcache)));
		assertTrue(Gps.text((TextView) row.findViewById(R.id.textaddress)).startsWith("南阳"));
		assertTrue(Gps.text((TextView) row.findViewById(R.id.textnum)).startsWith("0377-"));

		// Choosing a row finishes LookForJG, and its result code and intent are then passed to the
		// map by hand.
		list.performItemClick(row, 0, 0);
		assertTrue(look.isFinishing());
		shadowOf(a).receiveResult(find.intent, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());
		CloudOverlay office = Gps.overlay(map, CloudOverlay.class);
		assertEquals(1, office.size());
		assertEquals("新华街道办事处", office.getItem(0).getTitle());
		GeoPoint centre = map.getMapCenter();
		GeoPoint at = office.getItem(0).getPoint();
		// GeoPoint stores degrees times one million, so a gap under 5 means the map centred within
		// 0.000005 degrees of the chosen office.
		assertTrue(Math.abs(centre.getLatitudeE6() - at.getLatitudeE6()) < 5);
		assertTrue(Math.abs(centre.getLongitudeE6() - at.getLongitudeE6()) < 5);
	}

	/**
	 * Runs one LookForJG round trip with a filter button instead of a typed key, then waits for
	 * the map's title to be visible.
	 */
	private static void filter(Activity a, int button) {
		a.findViewById(R.id.find_btn).performClick();
		ShadowActivity.IntentForResult find = shadowOf(a).getNextStartedActivityForResult();
		Activity look = Robolectric.buildActivity(LookForJG.class, find.intent).setup().get();
		look.findViewById(button).performClick();
		assertTrue(look.isFinishing());
		shadowOf(a).receiveResult(find.intent, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());
		final TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		Ui.waitFor(() -> title.getVisibility() == View.VISIBLE);
	}

	@Test
	public void filterButtonsSearchTheMapNearbyWithTheirKeyword() {
		Activity a = partment();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		assertEquals("找到4个机构", Gps.text(title));
		// Each filter button searches nearby with its own keyword. The two narrow filters find one
		// office each, and the all button brings back the original four.
		filter(a, R.id.wintext);
		assertEquals("找到1个机构", Gps.text(title));
		assertEquals("南阳市政务服务中心", Gps.overlay(map, MyPoiOverlay.class).getItem(0).getTitle());
		filter(a, R.id.parttext);
		assertEquals("找到1个机构", Gps.text(title));
		assertEquals("新华街道办事处", Gps.overlay(map, MyPoiOverlay.class).getItem(0).getTitle());
		filter(a, R.id.alltext);
		assertEquals("找到4个机构", Gps.text(title));
		assertEquals("南阳市民政局", Gps.overlay(map, MyPoiOverlay.class).getItem(0).getTitle());
	}
}
