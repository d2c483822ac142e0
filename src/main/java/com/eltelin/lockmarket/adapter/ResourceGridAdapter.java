/*
 * Backs a grid of resource entries. updateItems copies a map's values, sorts them newest first
 * with DateComparator and refreshes. getView fills each cell with a name, a selection mark and a
 * thumbnail, taken from an LruCache or handed to ImageLoader, which is given that same cache.
 * release shuts down the loader, empties the list and cache, and drops the context.
 */
package com.eltelin.lockmarket.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.model.ResourceInfo;
import com.eltelin.lockmarket.util.ImageLoader;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class ResourceGridAdapter extends BaseAdapter {
	private ArrayList<ResourceInfo> items;
	private String selectedKey;
	private Drawable defaultDrawable = null;
	private Context context = null;
	private DateComparator comparator;
	private LayoutInflater inflater;
	private LruCache<String, Bitmap> thumbnailCache;

	@SuppressLint("HandlerLeak")
	public ResourceGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		comparator = new DateComparator();
		
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is an eighth of the app's memory class in bytes, capped at w*h*5. With a
		// class of 64 that is 8388608; w=360 and h=640 give 1152000, so the cache holds 1152000
		// bytes.
		final int maxMemory = 1048576 * memClass / 8;
		final int w = ThemeHelper.getDpWidth(), h = ThemeHelper.getDpHeight();
		final int maxSize = ((w * h * 5) > maxMemory ? maxMemory : (w * h * 5));
		defaultDrawable = context.getResources().getDrawable(R.drawable.default_icon);
		// A non-positive size, as when w*h*5 overflows int, falls back to 1024.
		thumbnailCache = new LruCache<String, Bitmap>(maxSize > 0 ? maxSize : 1024) {
			@Override
			protected final int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes so they count against the byte budget above.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public final void updateItems(String currentKey, Map<String, ResourceInfo> map) {
		ArrayList<ResourceInfo> newItems = null;
		if (map != null) {
			newItems = new ArrayList<ResourceInfo>(map.values());
		}
		// Keys are compared by reference, so an equal but distinct string counts as a change. A
		// null map with the same key also returns early.
		if (selectedKey == currentKey && (newItems == null || newItems.equals(items))) {
			return;
		}
		
		selectedKey = currentKey;
		// With a null map only the selected key changes; the existing items are re-sorted and the
		// grid refreshed.
		if (map != null) {
			if (items != null) {
				items.clear();
			}
			items = newItems;
		}
		if (items != null) {
			Collections.sort(items, comparator);
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		int rtn = (items == null ? 0 : items.size());
		return rtn;
	}

	@Override
	public final Object getItem(int position) {
		ResourceInfo rtn = (items == null ? null : items.get(position));
		return rtn;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, null);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.image);
			vh.checkView = (ImageView) convertView.findViewById(R.id.select);
			vh.titleView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (items.size() != 0) {
			ResourceInfo info = items.get(position);
			if (vh != null) {
				vh.titleView.setText(info.getAppName());
				vh.imageView.setTag(info.getPackageName());
				// The default icon shows until a cached or loaded thumbnail replaces it, so a
				// recycled cell drops the previous item's image at once.
				vh.imageView.setImageDrawable(defaultDrawable);
				String packageName = info.getPackageName();
				// Selection matches the package name against selectedKey, ignoring case.
				if (packageName.equalsIgnoreCase(selectedKey)) {
					vh.checkView.setVisibility(View.VISIBLE);
				} else {
					vh.checkView.setVisibility(View.GONE);
				}
				Bitmap bm = thumbnailCache.get(info.getPackageName());
				if (bm != null) {
					vh.imageView.setImageBitmap(bm);
				} else {
					ImageLoader.getInstance(thumbnailCache).display(vh.imageView, info);
				}
			}
		}

		return convertView;
	}

	public final void release() {
		if (context != null) {
			ImageLoader.getInstance(thumbnailCache).release();
		}
		if (items != null) {
			items.clear();
		}
		// The cache is evicted and nulled only when it holds entries; an empty cache object is
		// kept.
		if (thumbnailCache != null && thumbnailCache.size() > 0) {
			thumbnailCache.evictAll();
			thumbnailCache = null;
		}
		comparator = null;
		context = null;
	}


	public final class ViewHolder {
		ImageView imageView;
		ImageView checkView;
		TextView  titleView;
	}

}
