/*
 * Follows the result list a map screen opens from its list button. The restroom screen searches, a
 * wider radius searches again, and the list screen shows that search's places with their
 * distances. A favourite ticked on the list comes back to the map when the list's result is
 * delivered. The result travels as an activity result, which the test hands back to the map screen
 * itself through receiveResult.
 */
package cn.com.ixvelor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.ixvelor.baidumap.CloudOverlay;
import cn.com.ixvelor.baidumap.MyOverlay;
import cn.com.ixvelor.bmfw.Lbs_SearchlistActivity;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.zzgc.Lbs_restroomActvity;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The result list a map screen's list button opens: places found, distances, favourites back on the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

	@Test
	public void listButtonListsFoundPlacesAndAFavouriteShowsOnTheMap() {
		Gps.at(32.461948, 119.929523);
		Activity a = Robolectric.buildActivity(Lbs_restroomActvity.class).setup().get();
		View listBtn = a.findViewById(R.id.set_title_saveButton);
		final TextView title = (TextView) a.findViewById(R.id.titlecounttv);
		// The screen's default radius finds three restrooms.
		Ui.waitFor(() -> Gps.text(title).equals("找到3个公厕"));
		// a wider radius searches again; the list holds that search's places only
		a.findViewById(R.id.find_btn).performClick();
		SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.lbsseekbar);
		// Progress 1800 widens the radius so a fourth restroom comes in. onStopTrackingTouch is
		// fired by hand because setProgress does not fire it.
		bar.setProgress(1800);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Ui.waitFor(() -> Gps.text(title).equals("找到4个公厕"));
		assertTrue(listBtn.isClickable());

		listBtn.performClick();
		// The list is opened for a result, so the map screen can act on the favourites when the
		// list closes.
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Lbs_SearchlistActivity.class.getName(), open.intent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(Lbs_SearchlistActivity.class, open.intent).setup().get();
		assertEquals("公厕列表", Gps.text((TextView) list.findViewById(R.id.set_titleTextView)));
		ListView lv = (ListView) list.findViewById(R.id.searchlist);
		assertEquals(4, lv.getAdapter().getCount());
		// Lays the rows out so getChildAt can reach them.
		shadowOf(lv).populateItems();
		View first = lv.getChildAt(0), last = lv.getChildAt(3);
		assertEquals("第一公厕", Gps.text((TextView) first.findViewById(R.id.textcache)));
		assertEquals("兰溪解放路8号", Gps.text((TextView) first.findViewById(R.id.textaddress)));
		assertEquals("0579-8040000", Gps.text((TextView) first.findViewById(R.id.textnum)));
		// Distances under a kilometre show in 米 and longer ones in 公里 with one decimal, as 199米
		// and 1.4公里 show.
		assertEquals("199米", Gps.text((TextView) first.findViewById(R.id.textdistance)));
		assertEquals("第四公厕", Gps.text((TextView) last.findViewById(R.id.textcache)));
		assertEquals("1.4公里", Gps.text((TextView) last.findViewById(R.id.textdistance)));
		CheckBox fav = (CheckBox) last.findViewById(R.id.collectcb);
		assertFalse(fav.isChecked());
		// Ticking the last row marks 第四公厕 as a favourite.
		fav.performClick();

		// The back bar finishes the list; its result code and Intent are then passed to the map
		// screen as Android would pass them on return.
		list.findViewById(R.id.lefttitlebar).performClick();
		assertTrue(list.isFinishing());
		shadowOf(a).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		// No null may be left among the map's overlays after the result is handled.
		assertFalse(map.getOverlays().contains(null));
		// All four found places stay in the cloud overlay, while the favourite overlay holds only
		// the one ticked place, at the expected point.
		assertEquals(4, Gps.overlay(map, CloudOverlay.class).size());
		MyOverlay likes = Gps.overlay(map, MyOverlay.class);
		assertEquals(1, likes.size());
		assertEquals(new GeoPoint(32468243 - 300, 119916599), likes.getItem(0).getPoint());
	}
}
