/*
 * Full-screen viewer that decodes one image file at full size and closes when the image is tapped.
 */
package cn.com.ixvelor.wybl;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.com.ixvelor_suishoupai.R;

/**
 * 图片预览：显示"bundle"里"picpath"的图片，点击关闭
 */
public class previewpic extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.previewpic);
		// The caller must put a Bundle extra named "bundle" that holds the path under "picpath".
		String picpath = getIntent().getBundleExtra("bundle").getString("picpath");
		ImageView imageView = (ImageView) findViewById(R.id.previewimg);
		imageView.setImageBitmap(BitmapFactory.decodeFile(picpath));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
