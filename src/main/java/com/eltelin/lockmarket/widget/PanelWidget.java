package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;

/**
 * The mask panel (theme tag MaskView): a themed image like any DragListener.
 */
public final class PanelWidget extends DragListener {
    public PanelWidget(Context context, LockerConfig.PlainActionElement config, Resources resources, String packageName) {
        super(context, config, resources, packageName);
    }
}
