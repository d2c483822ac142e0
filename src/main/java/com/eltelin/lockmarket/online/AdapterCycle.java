/*
 * Carousel pager adapter that shows one icon per AppInfo and scrolls around endlessly. setData
 * loads each icon from StoragePaths (the default icon is used when a file is missing), then builds
 * the image views with a copy of the last icon in front and a copy of the first icon at the end.
 * onPageSelected jumps from those copies to the real pages without animation and keeps the
 * MyDotView current index in step with the page. onTap reads that dot index back to pick the
 * tapped AppInfo, opens a preview activity and logs an analytics event. setData must run before
 * paging or tapping, because views and infos start out null.
 */
package com.eltelin.lockmarket.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allarel.bean.AppInfo;
import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.ui.PreviewActivity;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AdapterCycle extends PagerAdapter implements ViewPager.OnPageChangeListener, MyViewPager.OnTapListener {

    private LayoutInflater inflater;
    /**
     * Page views. For n icons with n > 1, index 0 holds the last icon, indices 1..n hold the icons
     * in order, and index n+1 holds the first icon. For n = 1 there is a single view.
     */
    private LinkedList<View> views;
    /**
     * One bitmap per AppInfo, in data order; several entries may be the same defaultBitmap object.
     */
    private List<Bitmap> bitmaps;
    /**
     * Data from the last non-empty setData call; the dot index is used as an index into this list.
     */
    private List<AppInfo> infos;

    private Context context;

    /**
     * Shared position state: onPageSelected writes the current index here and onTap reads it back.
     */
    private MyDotView dots;
    private ViewPager pager;
    /**
     * Decoded once in the constructor and reused as the fallback for every icon that fails to
     * load.
     */
    private Bitmap defaultBitmap;

    /**
     * Called after each page selection, but only when the carousel has more than one view.
     */
    private PageChangeListener listener;

    public interface PageChangeListener {
        public void onPageChanged();
    }

    /**
     * Creates no pages; getCount stays 0 until setData builds the views.
     */
    public AdapterCycle(Context context, MyDotView dots, ViewPager pager, PageChangeListener listener,
                        ArrayList<String> packageNames) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dots = dots;
        this.pager = pager;
        this.listener = listener;
        this.packageNames = packageNames;

        defaultBitmap = BitmapUtils.loadRawBitmap(context, R.drawable.default_icon);
    }

    /**
     * Package names checked by onTap; a tapped app whose package is in this list opens
     * PreviewActivity instead of OnlinePreviewActivity.
     */
    private ArrayList<String> packageNames;
    /**
     * packageNames is replaced even when data is null or empty; in that case the method returns
     * before touching views, infos or the dots.
     */
    public final void setData(List<AppInfo> data, ArrayList<String> packageNames) {
        this.packageNames = packageNames;

        if (data == null || data.size() == 0)
            return;

        String preName = "";

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Bitmap bitmap = null;
        for (AppInfo info : data) {
            bitmap = null;
            // The icon path is derived from the app name with the character 'c' appended.
            preName = StoragePaths.getIconPath(info.getName() + 'c');

            final String message_pathName = "---getView---pathName:" + preName;

            // An empty path skips decoding, and the entry falls through to the default icon.
            if (!TextUtils.isEmpty(preName))
                bitmap = BitmapUtils.loadFileBitmap(preName);

            if (bitmap == null)
                bitmap = defaultBitmap;

            bitmaps.add(bitmap);
        }

        this.bitmaps = bitmaps;

        int bitmapCount = this.bitmaps.size();

        if (this.bitmaps != null && bitmapCount > 0) {

            // The first and last pages are copies of the opposite ends so the pager can wrap around
            if (views == null || views.size() <= 0 || this.infos.size() != data.size()) {
                // Rebuilt when no views exist or the item count changed. On the first call views
                // is null, so the short-circuit never reads the still-null infos.
                views = new LinkedList<View>();
                // This first view holds the copy of the last icon, so swiping left from the first
                // real page shows the last icon.
                ImageView imageView = (ImageView) this.inflater.inflate(R.layout.activity_main_item_cycle, null);
                imageView.setImageBitmap(this.bitmaps.get(bitmapCount - 1));
                views.add(imageView);
                // Example: icons a, b, c give views [c, a, b, c, a], so getCount is 5. A single
                // icon gives just one view and no wrapping.
                if (bitmapCount > 1) {
                    for (Bitmap map : this.bitmaps) {
                        imageView = (ImageView) this.inflater.inflate(R.layout.activity_main_item_cycle, null);
                        imageView.setImageBitmap(map);
                        views.add(imageView);
                    }
                    imageView = (ImageView) this.inflater.inflate(R.layout.activity_main_item_cycle, null);
                    imageView.setImageBitmap(this.bitmaps.get(0));
                    views.add(imageView);
                }
            } else {
                ((ImageView) views.get(0)).setImageBitmap(this.bitmaps.get(bitmapCount - 1));
                // This reuse branch runs only when the count is unchanged, so views already has
                // bitmapCount + 2 entries (or 1 entry for a single icon), and the images are
                // swapped in place.
                if (bitmapCount > 1) {
                    for (int i = 0; i < bitmapCount; i++)
                        ((ImageView) views.get(i + 1)).setImageBitmap(this.bitmaps.get(i));

                    ((ImageView) views.get(bitmapCount + 1)).setImageBitmap(this.bitmaps.get(0));
                }
            }
        }

        // Stored after the views are built, so the next call compares against the previous count.
        infos = data;

        // The dots show infos.size() entries, which leaves out the two wrap copies; with a single
        // view the indicator is hidden.
        if (views.size() > 1) {
            dots.setVisibility(View.VISIBLE);
            dots.setCount(infos.size());
        } else {
            dots.setVisibility(View.GONE);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Includes the two wrap copies, so 3 apps give 5 pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The views are created once in setData and handed out by position instead of being
        // inflated per page.
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Example with 3 apps (pages 0..4): selecting page 0 jumps to page 3, and selecting page 4
     * jumps to page 1. Both jumps have animation off, so the icon on screen does not change. The
     * dots then get index - 1, which maps real pages 1..3 to dots 0..2.
     */
    @Override
    public void onPageSelected(int index) {
        int count = infos.size();

        if (views.size() > 1) {
            if (index <= 0) {

                index = count;
                pager.setCurrentItem(index, false);
            } else if (index > count) {

                index = 1;
                pager.setCurrentItem(index, false);
            }

            dots.setCurrent(index - 1);

            listener.onPageChanged();
        }
    }

    @Override
    public final void onTap() {
        // This relies on onPageSelected having kept the dot index in step; with a single app the
        // index stays at its initial 0.
        AppInfo currentTouchedApp = infos.get(dots.getCurrent());

        if (currentTouchedApp != null) {
            // Apps already in packageNames get PreviewActivity with the individual fields as
            // extras; all other apps get OnlinePreviewActivity with the whole AppInfo as an extra.
            boolean browseLocalCopy = packageNames != null && packageNames.contains(currentTouchedApp.getApkPackage());
            if (!browseLocalCopy) {
                Intent intent = new Intent(context, OnlinePreviewActivity.class);
                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("appInfo", currentTouchedApp);

                intent.putExtra("isUnlock", true);

                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("pkgName", currentTouchedApp.getApkPackage());
                intent.putExtra("apkSize", currentTouchedApp.getApkSize());
                intent.putExtra("appName", currentTouchedApp.getName());
                intent.putExtra("description", currentTouchedApp.getDescription());
                intent.putExtra("author", currentTouchedApp.getAuthor());
                intent.putExtra("isActivityExist", true);

                context.startActivity(intent);
            }

            HashMap<String, String> params = new HashMap<String, String>();
            // getId() must be non-null here, because toString is called on it directly.
            params.put("aid", currentTouchedApp.getId().toString());
            params.put("pkg", currentTouchedApp.getApkPackage());
            MobclickAgent.onEvent(context, "clkCycle", params);
        }
    }

    /**
     * Releases everything setData built. Because defaultBitmap may sit in bitmaps several times,
     * the isRecycled checks keep it from being recycled twice. packageNames is the caller's own
     * list object, so clearing it empties the caller's list too. Context becomes null, so onTap
     * must not run after this call.
     */
    public final void recycle() {
        if (views != null)
            views.clear();

        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps)
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
        }

        if (bitmaps != null)
            bitmaps.clear();

        if (defaultBitmap != null && !defaultBitmap.isRecycled())
            defaultBitmap.recycle();

        if (packageNames != null)
            packageNames.clear();

        context = null;
    }
}
