package com.eltelin.lockmarket.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date label (theme tag Date). format is a date pattern, given directly or as the name of a
 * theme string; without one the system's date format is used. Updated on the time broadcasts.
 */
public class ClockWidget extends TextView implements ItemChangeListener.SelectionListener {
    protected final LockerConfig.TextElement config;
    private final boolean loaded;
    private final String pattern;
    private BroadcastReceiver timeReceiver;

    public ClockWidget(Context context, LockerConfig.TextElement config, Resources resources, String packageName) {
        super(context);
        this.config = config;
        loaded = ThemeHelper.bindElement(this, config);
        if (config.tag != null) {
            setTag(config.tag);
        }
        String themePattern = config.format == null ? null : ThemeHelper.getStringByName(resources, packageName, config.format);
        pattern = themePattern != null ? themePattern : config.format;
        setTextColor(config.color);
        if (config.size > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, config.size);
        }
        updateText();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    protected String formatNow(Date now) {
        if (pattern == null) {
            return android.text.format.DateFormat.getDateFormat(getContext()).format(now);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(now);
    }

    public final void updateText() {
        setText(formatNow(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // ACTION_TIME_TICK only reaches receivers registered in code.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            timeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateText();
                }
            };
            getContext().registerReceiver(timeReceiver, filter);
        }
        updateText();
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
    public final void onSelect(LockStateListener source) {
        ThemeHelper.showForDragState(this, config, true);
    }

    @Override
    public final void onFinish() {
        ThemeHelper.showForDragState(this, config, false);
    }
}
