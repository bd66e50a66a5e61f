/*
 * Lets the user record videos with the system camera into File_Video, shows one tappable row per
 * video (those passed in plus new ones) and returns the full list as the activity result. It
 * expects a "bundle" extra with an optional "video" list, keeps the pending output path between
 * launching the camera and its result, and both the title-bar button and Back finish through
 * returnList.
 */
package cn.com.ixvelor.wybl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 录像：用相机录制视频存入File_Video，列出已录视频，点击播放，返回时把列表放入"videolist"
 */
public class VideoActivity extends BaseActivity {
	private static final int TAKE_VIDEO = 1;
	private TextView titletv;
	/**
	 * The launching intent is reused as the result intent in returnList.
	 */
	private Intent itIntent;
	private LinearLayout videoline;
	private ArrayList<String> videolist;
	private String videofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.video);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("录像");
		itIntent = this.getIntent();
		findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnList();
			}
		});
		findViewById(R.id.recordvideo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SspApplication.getInstance().hadstoragecard) {
					Toast.makeText(VideoActivity.this, "存储卡不存在，无法录像", Toast.LENGTH_LONG).show();
					return;
				}
				File dir = new File(SspApplication.getInstance().File_Video);
				dir.mkdirs();
				// Kept in a field because onActivityResult needs the path the camera was told to
				// write to.
				videofile = dir.getPath() + File.separator + Gongju.file_name() + ".mp4";
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videofile)));
				startActivityForResult(intent, TAKE_VIDEO);
			}
		});
		videoline = (LinearLayout) findViewById(R.id.videoline);
		videolist = new ArrayList<String>();
		// The "bundle" extra must be present, but its "video" list may be absent, which leaves the
		// list empty.
		ArrayList<String> pathlist = itIntent.getBundleExtra("bundle").getStringArrayList("video");
		if (pathlist != null) {
			for (String path : pathlist) {
				addVideoRow(path);
			}
		}
	}

	/**
	 * 一个视频一行，点击用系统播放器播放
	 */
	private void addVideoRow(final String path) {
		// The list follows the on-screen order and includes the videos that were passed in.
		videolist.add(path);
		TextView tv = new TextView(this);
		// getDimension returns pixels, and the cast drops the fraction.
		int pp = (int) getResources().getDimension(R.dimen.itemline_ge);
		tv.setPadding(pp, pp, pp, pp);
		tv.setTextSize(18);
		tv.setTextColor(0xFF000000);
		tv.setBackgroundResource(R.drawable.consult_send_bg_normal);
		tv.setText("▶ " + new File(path).getName());
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
				startActivity(intent);
			}
		});
		videoline.addView(tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK alone does not prove the video was written to videofile, so the file must also
		// exist.
		if (requestCode == TAKE_VIDEO && resultCode == RESULT_OK && new File(videofile).exists()) {
			addVideoRow(videofile);
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns the list instead of cancelling, so the caller always gets RESULT_OK.
		returnList();
	}

	private void returnList() {
		Bundle bl = new Bundle();
		bl.putStringArrayList("videolist", videolist);
		// The returned bundle replaces the incoming one under the same key, and its list is stored
		// under "videolist" rather than "video".
		itIntent.putExtra("bundle", bl);
		setResult(RESULT_OK, itIntent);
		finish();
	}
}
