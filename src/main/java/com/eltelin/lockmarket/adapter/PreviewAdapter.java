/*
 * Shows theme preview images in a ViewPager. The constructor loads the bitmaps through
 * ThemeHelper, wraps each one in an inflated ImageView and then invokes the callback.
 * instantiateItem and destroyItem add and remove those prebuilt views by position. recycleBitmaps
 * frees the bitmaps and drops the page count to zero.
 */
package com.eltelin.lockmarket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.LinkedList;
import java.util.List;

public class PreviewAdapter extends PagerAdapter {
	private List<Bitmap> bitmaps;
	private LinkedList<View> views;
	
	@SuppressLint("HandlerLeak")
	public PreviewAdapter(Context context, Callback callback, Resources resource) {
		LayoutInflater li = LayoutInflater.from(context);
		
		try {
	        List<Bitmap> bitmaps = ThemeHelper.loadPreviewBitmaps(resource);
			// Views are built only for a non-empty list; otherwise views stays null.
			if (bitmaps != null && bitmaps.size() > 0) {
				views = new LinkedList<View>();
				for (Bitmap bitmap : bitmaps) {
					ImageView view = (ImageView) li.inflate(R.layout.preview_page, null);
					view.setImageBitmap(bitmap);
					views.add(view);
				}
			}
			this.bitmaps = bitmaps;
			notifyDataSetChanged();
			// The callback runs synchronously, after the count has been updated, and is skipped if
			// loading throws.
			callback.onBitmapsLoaded();
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return (bitmaps != null ? bitmaps.size() : 0);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	/**
	 * The view itself is returned as the page key, which isViewFromObject compares by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}
	
	/**
	 * Recycles each non-null bitmap that is not yet recycled, then clears and nulls the list, so
	 * getCount returns 0 afterwards.
	 */
	public final void recycleBitmaps() {
		if (bitmaps != null) {
			int size = bitmaps.size();
			for (int i = 0; i < size; i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
		bitmaps = null;
	}
	
	public interface Callback {
		public void onBitmapsLoaded();
	}
}
