/*
 * Shows the system's formatted next alarm as an icon followed by text, styled from a theme image
 * element. With no alarm string the constructor stops early, so the layout gets no children and no
 * tag, and isLoaded returns false. The selection callbacks do nothing beyond a null check.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.ItemChangeListener.SelectionListener;
import com.eltelin.lockmarket.util.ThemeHelper;

public final class NextAlarmLayout extends LinearLayout implements SelectionListener {
    protected LockerConfig.ImageElement alarmConfig;
    protected boolean visible;

    public final boolean isLoaded() {
        return visible;
    }

    public NextAlarmLayout(Context context, LockerConfig.ImageElement config, Resources resources, String packageName) {
        super(context);
        alarmConfig = config;

        // null and an empty string both mean there is no alarm to show.
        String s = Settings.System.getString(context.getContentResolver(), "next_alarm_formatted");
        if (s == null || "".equals(s)) {
            return;
        }

        if (alarmConfig.tag != null)
            this.setTag(alarmConfig.tag);

        visible = ThemeHelper.bindElement(this, config);
        if (visible) {
            TextView textview = new TextView(this.getContext());
            textview.setText(s);
            // The text size is taken as dp, while the icon's 10 right margin below is in pixels.
            textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.size);
            textview.setTextColor(config.color);
            textview.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-2, -2));
            ImageView imageview = new ImageView(getContext());

            // A theme image is used when src is set; otherwise the platform alarm icon is used.
            if (alarmConfig.src != null) {
                Drawable drawable = ThemeHelper.getDrawableByName(resources, packageName, alarmConfig.src);
                imageview.setImageDrawable(drawable);
            } else {
            	imageview.setImageResource(android.R.drawable.ic_lock_idle_alarm);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = 10;
            imageview.setLayoutParams(params);

            // The icon is added first, so it sits before the text.
            addView(imageview);
            addView(textview);
        }

        // Elements without targets are shown. Otherwise they show only when they match
        // ThemeHelper.currentTheme.
        if (alarmConfig.targets == null || ThemeHelper.matchesState(alarmConfig, ThemeHelper.currentTheme)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }

    }

	@Override
	public void onSelect(LockStateListener statelistener) {
		if(alarmConfig==null)
		 return;
	}

	@Override
	public void onFinish() {
		if(alarmConfig==null)
			 return;
	}


}
