/*
 * Pager adapter for a fixed series of preview images whose keys are previewKey followed by
 * 1..count. The constructor loads the bitmaps and inflates one ImageView per bitmap. reload
 * recycles and replaces the bitmaps in place, then rebinds them to those same views. recycle frees
 * the bitmaps and drops the list, so a later reload loads a fresh list. The views are created only
 * in the constructor and never rebuilt.
 */
package com.eltelin.lockmarket.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class AdapterPreview extends PagerAdapter {

    private LinkedList<View> views;
    private ArrayList<Bitmap> bitmaps;

    private Context context;

    /**
     * Example: previewKey "k" with count 3 loads "k1", "k2", "k3". A missing or undecodable file
     * gets its own newly decoded default_preview bitmap, and count 0 gives an empty list.
     */
    private ArrayList<Bitmap> loadBitmaps(String previewKey, int count) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        String preName = "";
        for (int i = 1; i <= count; i++) {
            Bitmap bitmap = null;
            preName = StoragePaths.getIconPath(previewKey + i);

            if (new File(preName).exists())
                bitmap = BitmapUtils.loadFileBitmap(preName);

            if (bitmap == null)
                bitmap = BitmapUtils.loadRawBitmap(context, R.drawable.default_preview);

            bitmaps.add(bitmap);
        }

        return bitmaps;
    }

    /**
     * If count is 0 or loading throws, views stays null and getCount returns 0; the exception is
     * only printed.
     */
    public AdapterPreview(Context context, String previewKey, int count) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        try {
            bitmaps = loadBitmaps(previewKey, count);

            if (bitmaps != null && bitmaps.size() > 0) {
                views = new LinkedList<View>();

                ImageView imageView = null;
                for (Bitmap bitmap : bitmaps) {
                    imageView = (ImageView) inflater.inflate(R.layout.preview_page, null);
                    imageView.setImageBitmap(bitmap);
                    views.add(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an existing list, each slot's old bitmap is recycled before its replacement loads, so
     * count must not exceed the current list size. Unlike loadBitmaps, this branch does not check
     * that the file exists and falls back only when loadFileBitmap returns null.
     */
    public final void reload(String previewKey, int count) {
        boolean compare = bitmaps != null;

        if (compare) {
            String preName = "";
            for (int i = 1; i <= count; i++) {
                preName = StoragePaths.getIconPath(previewKey + i);

                Bitmap originalBitmap = bitmaps.get(i - 1);

                if (originalBitmap != null && !originalBitmap.isRecycled())
                    originalBitmap.recycle();

                Bitmap newBitmap = BitmapUtils.loadFileBitmap(preName);
                if (newBitmap == null)
                    newBitmap = BitmapUtils.loadRawBitmap(context, R.drawable.default_preview);

                bitmaps.set(i - 1, newBitmap);
            }
        } else {
            // This branch runs after recycle has set bitmaps to null.
            bitmaps = loadBitmaps(previewKey, count);
        }

        // The views are rebound only when the counts match, so this line needs the views built by
        // the constructor.
        if (bitmaps.size() == views.size()) {
            for (int i = 0; i < bitmaps.size(); i++)
                ((ImageView) views.get(i)).setImageBitmap(bitmaps.get(i));

            notifyDataSetChanged();
        } else {
        }
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    /**
     * The views keep showing the recycled bitmaps until a reload rebinds them; setting bitmaps to
     * null sends the next reload down the loadBitmaps branch.
     */
    public final void recycle() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);

                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }

            bitmaps.clear();
        }

        bitmaps = null;
    }
}
