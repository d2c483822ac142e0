package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.ArrayList;

/**
 * The battery group (theme tag Battery): its Text and Image children, shown while the battery is
 * in the group's state ("charging", "full", "low" at 15% or less, "normal"; no state: always).
 * The texts get the level through setBatteryLevel.
 */
public final class BadgeWidget extends RelativeLayout implements ItemChangeListener.SelectionListener {
    private final LockerConfig.StateGroupElement config;
    private final boolean loaded;
    private final ArrayList<PlaceholderTextView> texts = new ArrayList<PlaceholderTextView>();
    private final ArrayList<ItemChangeListener.SelectionListener> parts = new ArrayList<ItemChangeListener.SelectionListener>();

    public BadgeWidget(Context context, LockerConfig.StateGroupElement config, Resources resources, String packageName, BaseDragLayer dragLayer) {
        super(context);
        this.config = config;
        loaded = ThemeHelper.bindElement(this, config);
        if (config.tag != null) {
            setTag(config.tag);
        }
        for (LockerConfig.ActionElement element : config.actionElements) {
            DragListener image = new DragListener(context, element, resources, packageName);
            if (image.isLoaded()) {
                addView(image);
                parts.add(image);
            }
        }
        for (LockerConfig.TextElement element : config.textElements) {
            PlaceholderTextView text = new PlaceholderTextView(context, element, resources, packageName);
            if (text.isLoaded()) {
                addView(text);
                texts.add(text);
                parts.add(text);
            }
        }
        dragLayer.addDragCallback(this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * level of scale, status as in BatteryManager.EXTRA_STATUS.
     */
    public void setBatteryLevel(int level, int scale, int status) {
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean full = status == BatteryManager.BATTERY_STATUS_FULL || level >= scale;
        boolean low = !charging && !full && level * 100 <= 15 * scale;
        String state = config.state;
        boolean shown = state == null || state.length() == 0
                || ("charging".equalsIgnoreCase(state) && charging)
                || ("full".equalsIgnoreCase(state) && full)
                || ("low".equalsIgnoreCase(state) && low)
                || ("normal".equalsIgnoreCase(state) && !charging && !full && !low);
        setVisibility(shown ? View.VISIBLE : View.GONE);
        for (PlaceholderTextView text : texts) {
            text.setBatteryLevel(level, scale);
        }
    }

    @Override
    public void onSelect(LockStateListener item) {
        for (ItemChangeListener.SelectionListener part : parts) {
            part.onSelect(item);
        }
    }

    @Override
    public void onFinish() {
        for (ItemChangeListener.SelectionListener part : parts) {
            part.onFinish();
        }
    }
}
