/*
 * Bitmap helpers that stretch a bitmap to the screen size given by ThemeHelper, decode ARGB_8888
 * bitmaps from a raw resource or a file path, draw a numbered circle badge in a top corner of a
 * copy of a bitmap, and recycle a bitmap at most once. The decode methods return null on failure
 * instead of throwing. drawBadge draws onto a new bitmap and leaves its input untouched.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

	public static Bitmap scaleToScreen(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// X and Y are scaled independently, so the aspect ratio is not kept. A 540x960 source on a
		// 1080x1920 screen scales by 2.0 on both axes, but a 540x540 source scales by 2.0 and
		// about 3.56.
		float scaleX = (float) ThemeHelper.getPixelWidth() / bitmap.getWidth();
		float scaleY = (float) ThemeHelper.getPixelHeight() / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// Scaling is filtered, and the source bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public static Bitmap loadRawBitmap(Context context, int resource) {
		Options options = new Options();
		// Decodes at full 32-bit colour. The purgeable and input-shareable options let older
		// platforms reclaim the pixel memory.
		options.inPreferredConfig = Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream is = context.getResources().openRawResource(
				resource);
		bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			// If closing the stream fails, the decoded bitmap is discarded, so null is returned
			// even though decoding worked.
			bitmap = null;
		}
		return bitmap;
	}
	
	public static Bitmap loadFileBitmap(String file) {
		Options options = new Options();
		options.inPreferredConfig = Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// A missing file throws FileNotFoundException, an IOException, which is caught and
			// leaves null. decodeStream also returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	public static Bitmap drawBadge(Bitmap bitmap, int count, int badgeColor,
			int location) {
		// The input is copied onto a new ARGB_8888 bitmap of the same size, and the badge is then
		// drawn over that copy.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, result.getWidth(), result.getHeight());
		Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
		canvas.drawBitmap(bitmap, src, dst, paint);

		final int width = result.getWidth();
		// The integer division happens before the conversion to float. Widths 100 and 110 both
		// give 4, so text sizes change in whole steps.
		float size = width / 25;

		Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		painter.setAlpha(180); // 0~255透明度值
		painter.setAntiAlias(true);// 设置画笔的锯齿效果

		// Location 0 puts the badge at the top-left and 1 mirrors it at the top-right. Any other
		// value returns a plain copy.
		if (location == 0) {

			painter.setColor(badgeColor);
			painter.setAlpha(180);
			// The centre is at 24/90 of the width on both axes and the radius is width/6. For
			// width 90 that gives centre (24,24) and radius 15.
			canvas.drawCircle(width * 24f / 90, width * 24f / 90,
					width * 1.5f / 9, painter);
			Paint recP = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			recP.setColor(Color.WHITE);
			recP.setTypeface(Typeface.DEFAULT_BOLD);
			recP.setTextSize(size * 5);

			// The base text size is 5*size, which is 20 for width 100. Counts above 99 shrink to
			// 4*size (16) and start further left so three digits fit. Counts of zero or less get
			// the circle with no number.
			if (count > 99) {
				recP.setTextSize(size * 4);
				canvas.drawText(String.valueOf(count),
						width * 11f / 90, width * 30f / 90, recP);
			} else if (count > 9) {
				canvas.drawText(String.valueOf(count),
						width * 15f / 90, width * 30f / 90, recP);
			} else if (count > 0) {
				canvas.drawText(String.valueOf(count),
						width * 20f / 90, width * 30f / 90, recP);
			}

		} else if (location == 1) {

			painter.setColor(badgeColor);
			painter.setAlpha(180);
			// This is the same circle reflected across the vertical centre line, so for width 90
			// the centre is (66,24).
			canvas.drawCircle(
					result.getWidth() - width * 24f / 90,
					width * 24f / 90, width * 1.5f / 9, painter);
			Paint recP1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			recP1.setColor(Color.WHITE);
			recP1.setTypeface(Typeface.DEFAULT_BOLD);
			recP1.setTextSize(size * 5);

			// X offsets are measured back from the right edge. For width 90, a two-digit count
			// starts at 55 and a single digit at 61, on baseline 29 instead of 30.
			if (count > 99) {
				recP1.setTextSize(size * 4);
				canvas.drawText(String.valueOf(count), result.getWidth()
						- width * 36f / 90, width * 30f / 90,
						recP1);
			} else if (count > 9) {
				canvas.drawText(String.valueOf(count), result.getWidth()
						- width * 35f / 90, width * 30f / 90,
						recP1);
			} else if (count > 0) {
				canvas.drawText(String.valueOf(count), result.getWidth()
						- width * 29f / 90, width * 29f / 90,
						recP1);
			}
		}
		return result;
	}
	
	public static void recycleBitmap(Bitmap bitmap) {
	    // Null and already-recycled bitmaps are skipped, so recycle is never called twice on the
	    // same bitmap.
	    if (bitmap != null && !bitmap.isRecycled()) {
	        bitmap.recycle();
	    }
	}
}
