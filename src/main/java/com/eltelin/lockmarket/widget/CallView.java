package com.eltelin.lockmarket.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date drawn with images (theme tag DateImage): the date in the pattern format (default
 * MM-dd), each digit d shown as the theme image src_d and any other character as src_dot, like
 * the time of ClockView2. Updated on the time broadcasts.
 */
public final class CallView extends LinearLayout implements ItemChangeListener.SelectionListener {
    private final LockerConfig.FormatImageElement config;
    private final Resources resources;
    private final String packageName;
    private final boolean loaded;
    private BroadcastReceiver timeReceiver;

    public CallView(Context context, LockerConfig.FormatImageElement config, Resources resources, String packageName) {
        super(context);
        this.config = config;
        this.resources = resources;
        this.packageName = packageName;
        setOrientation(HORIZONTAL);
        loaded = ThemeHelper.bindElement(this, config);
        if (config.tag != null) {
            setTag(config.tag);
        }
        updateDate();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void updateDate() {
        String pattern = config.format == null ? "MM-dd" : config.format;
        String date = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        removeAllViews();
        for (int i = 0; i < date.length(); i++) {
            char c = date.charAt(i);
            String name = config.src + "_" + (Character.isDigit(c) ? String.valueOf(c) : "dot");
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(ThemeHelper.getDrawableByName(resources, packageName, name));
            addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            timeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateDate();
                }
            };
            getContext().registerReceiver(timeReceiver, filter);
        }
        updateDate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timeReceiver != null) {
            getContext().unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSelect(LockStateListener source) {
        ThemeHelper.showForDragState(this, config, true);
    }

    @Override
    public void onFinish() {
        ThemeHelper.showForDragState(this, config, false);
    }
}
