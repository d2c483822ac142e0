package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * The weekday label (theme tag Week). With src it shows the theme image src_0 (Sunday) to src_6
 * (Saturday); otherwise the day's name, or the date pattern in format.
 */
public final class AnimView extends ClockWidget {
    private final Resources resources;
    private final String packageName;
    private final String src;

    public AnimView(Context context, LockerConfig.SrcTextElement config, Resources resources, String packageName) {
        super(context, config, resources, packageName);
        this.resources = resources;
        this.packageName = packageName;
        this.src = config.src;
        updateText();
    }

    @Override
    protected String formatNow(Date now) {
        if (src != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            int day = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            Drawable image = ThemeHelper.getDrawableByName(resources, packageName, src + "_" + day);
            if (image != null) {
                setBackgroundDrawable(image);
                return "";
            }
        }
        if (config.format == null) {
            return new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault()).format(now);
        }
        return super.formatNow(now);
    }
}
