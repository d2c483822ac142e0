/*
 * Binds a list of AppInfo entries to rows that show an icon, a localized name and a price. Icons
 * are read from files named after the app and kept in a byte-bounded LRU cache keyed by app id,
 * and a bundled default icon fills in when no file loads. setApps supplies the data and refreshes
 * the list, getView binds each row, and recycle releases the default icon once the list is done
 * with the adapter.
 */
package com.eltelin.lockmarket.online;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarel.bean.AppInfo;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppInfo> apps;
	private Context context;

	/** 缓存预览图 (<appid, bitmap>)*/
	private LruCache<Integer, Bitmap> iconCache;

	/** 默认图标 */
	private Bitmap defaultIcon = null;
	
	@SuppressLint("HandlerLeak")
	public AppListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		apps = null;

		// The cache budget in bytes is the smaller of one eighth of the app's memory class and
		// twice the screen's dp area. For example, a 64 MB class gives 8,388,608 and a 360x640 dp
		// screen gives 460,800, so 460,800 is used. The fallback of 1024 covers a zero or negative
		// result.
		int ma = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;
		int mb = ThemeHelper.getDpWidth() * ThemeHelper.getDpHeight() * 2;
		int max = ma > mb ? mb : ma;
		if (max <= 0) {
			max = 1024;
		}
		iconCache = new LruCache<Integer, Bitmap>(max) {
			@Override
			protected int sizeOf(Integer key, Bitmap value) {
				// Weighs each entry by the size of its pixel buffer, so the cap above counts bytes
				// rather than entries.
				return value.getRowBytes() * value.getHeight();
			}
		};
		defaultIcon = BitmapUtils.loadRawBitmap(this.context, R.drawable.default_icon);
	}

	public final void setApps(List<AppInfo> apps) {
		// A null list is ignored, but observers are still notified, so the previous list stays on
		// screen.
		if (apps != null) {
			this.apps = apps;
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// Until setApps supplies a list, apps is null and the list reports no rows.
		return apps != null ? apps.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return apps != null ? apps.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first use of a row inflates the layout and stores its views in a holder tag;
		// recycled rows reuse that tag instead of searching for the views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_main_item_unlock, null);
			holder.preview = (ImageView) convertView.findViewById(R.id.iv_preview);
			holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppInfo appInfo = apps.get(position);
		// Rows with no entry or no id return without rebinding, so a recycled row keeps whatever
		// it showed last.
		if (appInfo == null) {
			return convertView;
		}
		
		Integer appId = appInfo.getId();
		if (appId == null) {
			return convertView;
		}
		
		// The cache is keyed by id while the file is found by name. Only bitmaps loaded from disk
		// are put in the cache; the default icon never is.
		Bitmap icon = iconCache.get(appId);
		if (icon == null) {
			String iconPath = StoragePaths.getIconPath(appInfo.getName());
			if (!TextUtils.isEmpty(iconPath)) {
				icon = BitmapUtils.loadFileBitmap(iconPath);
			}
		}
		if (icon == null) {
			icon = defaultIcon;
		} else {
			iconCache.put(appId, icon);
		}
		
		holder.preview.setImageBitmap(icon);

		// Only a locale tag containing zh-CN shows getName; every other locale shows getName2.
		if (ThemeHelper.currentLocaleTag().contains("zh-CN")) {
			holder.name.setText(appInfo.getName());
		} else {
			holder.name.setText(appInfo.getName2());
		}

		Double price = appInfo.getPrice();
		// Null and zero both read as free. Otherwise the rmb string is put before the Double's
		// text, so a price of 2 shows as that prefix plus 2.0.
		if(price == null || price.compareTo(0d) == 0) {
			holder.price.setText(R.string.free);
		} else {
			String rmb = context.getResources().getString(R.string.rmb);
			holder.price.setText(rmb + price);
		}
		holder.selected.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Recycles the shared default icon and drops the context. Rows bound after this would receive
	 * the recycled bitmap, so call it only once the list is finished.
	 */
	public final void recycle() {
		if (defaultIcon != null && !defaultIcon.isRecycled()) {
			defaultIcon.recycle();
		}
		context = null;
	}

	private static final class ViewHolder {
		ImageView preview;
		ImageView selected;
		TextView name;
		TextView price;
	}
}
