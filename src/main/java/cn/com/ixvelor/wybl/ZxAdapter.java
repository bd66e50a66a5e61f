/*
 * Builds every grid cell up front in createImgView from the list given to setmImageIds. getView
 * then just hands back the stored view for each position. Callers therefore set the list, call
 * createImgView and then notify the grid; setting the list alone changes neither the count nor the
 * cells.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;

/**
 * 照片网格：每张照片一格，最后一格是拍照按钮（id 65656）。
 * 照片的ImageView以文件名为tag，后台生成的缩略图按tag找到它。
 */
public class ZxAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mImageIds = new ArrayList<String>();
	private ArrayList<View> views = new ArrayList<View>();

	public ZxAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list show up at the next
	 * createImgView.
	 */
	public void setmImageIds(ArrayList<String> mImageIds) {
		this.mImageIds = mImageIds;
	}

	/**
	 * 重建各格视图，deleteMode为true时照片上显示删除图标
	 */
	public void createImgView(boolean deleteMode) {
		views.clear();
		// 80 dp in pixels, used for every cell's width and height; for example, density 2.0 gives
		// 160.
		int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
		for (String path : mImageIds) {
			FrameLayout cell = new FrameLayout(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag is the text after the last '/': "/x/y/a.jpg" gives "a.jpg". With no '/',
			// lastIndexOf returns -1 and the whole path is used.
			img.setTag(path.substring(path.lastIndexOf("/") + 1));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at one eighth of each side, so a 3264x2448 file yields about 408x306.
			opts.inSampleSize = 8;
			img.setImageBitmap(BitmapFactory.decodeFile(path, opts));
			cell.addView(img, new FrameLayout.LayoutParams(size, size));
			if (deleteMode) {
				ImageView del = new ImageView(mContext);
				del.setImageResource(R.drawable.editgroup_item_delete);
				cell.addView(del, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.RIGHT | Gravity.TOP));
			}
			views.add(cell);
		}
		// Always appended last, so an empty photo list still gives a count of 1, and the button's
		// position equals the number of photos.
		TextView camera = new TextView(mContext);
		camera.setId(65656);
		camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
		camera.setGravity(Gravity.CENTER);
		camera.setText("拍照");
		camera.setTextColor(Color.WHITE);
		camera.setBackgroundColor(0xFF3F7FBF);
		views.add(camera);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
}
