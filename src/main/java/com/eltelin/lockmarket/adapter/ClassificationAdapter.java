/*
 * Supplies a grid of tag icons. setTags installs the list and refreshes, and getCount and getItem
 * read from it. getView inflates a cell or reuses one for each position, then loads the icon file
 * found for the tag's name, falling back to the bundled default icon when no file exists or it
 * cannot be decoded.
 */
package com.eltelin.lockmarket.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.allarel.bean.TagInfo;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.List;

public class ClassificationAdapter extends BaseAdapter{
	private static final String TAG = ClassificationAdapter.class.getSimpleName();
	private Context context = null;
	private List<TagInfo> tags = null;

	public ClassificationAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * A null list leaves the previous tags in place, but observers are still notified.
	 */
	public final void setTags(List<TagInfo> list){
		if(list != null){
			this.tags = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int rtn = (tags == null ? 0 : tags.size());
		return rtn;
	}

	@Override
	public Object getItem(int position) {
		TagInfo rtn = (tags == null ? null : tags.get(position));
		return rtn;
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rtn = null;
		ViewHolder vh = null;

		// Cells are recycled: a fresh view stores its ViewHolder as its tag, so later passes skip
		// findViewById.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.fragment_classification_gridview, null);
			vh = new ViewHolder();
			vh.image = (ImageView) convertView.findViewById(R.id.frag_classic_item_image);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		TagInfo tag = tags.get(position);
		if(tag != null){
			Drawable drawable = null;
			String pathName = StoragePaths.getIconPath(tag.getName());
			
			File f = new File(pathName);
			if(f.exists()){
				drawable = Drawable.createFromPath(pathName);
			}
			
			// Covers both a missing file and a file that Drawable.createFromPath could not decode.
			if(drawable == null){
				Resources res = context.getResources();
				drawable = res.getDrawable(R.drawable.default_icon);
			}
			vh.image.setImageDrawable(drawable);
			// For a null entry rtn stays null, so no cell is returned for that position.
			rtn = convertView;
		}
		return rtn;
	}

	private final class ViewHolder{
		ImageView image;
	}
}
