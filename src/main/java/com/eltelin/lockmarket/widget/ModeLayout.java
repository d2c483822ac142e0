package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.element.ModeElement;
import com.eltelin.lockmarket.util.ThemeHelper;

/**
 * A mode indicator: the element's background image at the element's place.
 */
public final class ModeLayout extends RelativeLayout {
    private final boolean loaded;

    public ModeLayout(Context context, ModeElement config, Resources resources, String packageName) {
        super(context);
        loaded = ThemeHelper.bindElement(this, config);
        if (config.tag != null) {
            setTag(config.tag);
        }
        if (config.background != null) {
            setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, config.background));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }
}
