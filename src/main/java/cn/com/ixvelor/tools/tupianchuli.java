/*
 * Static bitmap helpers for photos: two loaders that shrink an image to fit a bounding box, an
 * EXIF orientation reader with a matching rotator, and a timestamp stamper. A typical order is
 * load, then rotate by readPictureDegree, then printDate; the scale and rotate helpers recycle
 * their input whenever they return a new bitmap.
 */
package cn.com.ixvelor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理：缩放、按拍摄方向旋转、打印日期
 */
public class tupianchuli {

	/**
	 * 读入整张图片，缩放到不超过width×height（竖图两边对调）
	 */
	public static Bitmap scalePicture(String filename, int width, int height) {
		// Decodes at full resolution before shrinking, so large photos cost much more memory than
		// with scalePicture2; an unreadable file gives null.
		return fitBitmap(BitmapFactory.decodeFile(filename), width, height);
	}

	/**
	 * 先按尺寸采样读入，省内存，再缩放到不超过width×height
	 */
	public static Bitmap scalePicture2(String filename, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
		// allocated.
		BitmapFactory.decodeFile(filename, opts);
		int sample = 1;
		int longside = Math.max(opts.outWidth, opts.outHeight);
		// Doubles the sample while the halved long side still reaches the larger target: a long
		// side of 4000 with target 1024 gives 2000 ≥ 1024, so sample 2, then 1000 < 1024 stops, so
		// the image decodes at 2000 and fitBitmap finishes the scaling.
		while (longside / (sample * 2) >= Math.max(width, height)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Asks for a mutable decode, which printDate needs when fitBitmap returns the bitmap
		// unchanged.
		opts.inMutable = true;
		return fitBitmap(BitmapFactory.decodeFile(filename, opts), width, height);
	}

	private static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For a portrait image the bounds are swapped, so a target of 800×600 becomes 600×800.
		if (w < h) {
			int t = width;
			width = height;
			height = t;
		}
		// Taking the smaller ratio keeps the aspect ratio: 2000×1500 into 800×600 gives 0.4 on
		// both axes, so the result is 800×600.
		float scale = Math.min((float) width / w, (float) height / h);
		// Images already inside the bounds are returned as they are, never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
		// The source is recycled, so callers must use only the returned bitmap.
		bitmap.recycle();
		return scaled;
	}

	/**
	 * 读取图片的拍摄方向（EXIF），返回0、90、180或270
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal; mirrored or transposed orientations also fall through
			// to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 旋转图片，degree为0时原样返回
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (bm == null || degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		// createBitmap can return the source itself, so it is recycled only when a new bitmap came
		// back.
		if (rotated != bm) {
			bm.recycle();
		}
		return rotated;
	}

	/**
	 * 在图片右下角打印当前时间，只改可修改的图片
	 */
	public static void printDate(Bitmap bitmap) {
		// Drawing through a Canvas onto an immutable bitmap throws, so such bitmaps are skipped
		// silently.
		if (bitmap == null || !bitmap.isMutable()) {
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		// The text size scales with the image: a height of 1920 px gives 80 px text.
		paint.setTextSize(bitmap.getHeight() / 24f);
		paint.setTextAlign(Paint.Align.RIGHT);
		// With right alignment x is the text's right edge; both x and the baseline sit 8 px in
		// from the bottom-right corner.
		new Canvas(bitmap).drawText(date, bitmap.getWidth() - 8, bitmap.getHeight() - 8, paint);
	}
}
