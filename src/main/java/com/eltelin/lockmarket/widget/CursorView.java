/*
 * A ButtonWidget that ignores a press starting on a fully transparent pixel of its normal image,
 * and passes every other event on to ButtonWidget, logging what it returns.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;

import com.eltelin.lockmarket.config.LockerConfig;

public final class CursorView extends ButtonWidget {

	public CursorView(Context context, LockerConfig.RestrictedAreaElement ra, Resources resources, String packageName) {
		super(context, ra, resources, packageName);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// getPixel needs normalDrawable to be a BitmapDrawable and the point inside its bitmap, or
		// it throws.
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 透明像素处不响应
			// The sound and the press effect are played by ButtonWidget.
			if (((BitmapDrawable) normalDrawable).getBitmap().getPixel(x, y) == 0)
				return false;
		}

		// Only ACTION_DOWN is tested; returning false there means Android sends no more events of
		// that gesture to this view.
		boolean result = super.onTouchEvent(event);
		Log.d("LockerCursorView", "----------------cursor onTouch:" + result);
		return result;
	}

}
