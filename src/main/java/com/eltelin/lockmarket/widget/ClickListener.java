package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

/**
 * The wallpaper pin (theme tag TuDing). A tap on the layer pins the wallpaper shown now, so the
 * layer keeps it instead of picking one at random; the next tap unpins it. The state is the
 * index stored by ThemeHelper.saveTudingState, -1 when unpinned.
 */
public final class ClickListener extends ImageView {
    private final Drawable normalDrawable;
    private final Drawable pressedDrawable;
    private final boolean loaded;

    public ClickListener(Context context, LockerConfig.TudingElement config, Resources resources, String packageName) {
        super(context);
        loaded = ThemeHelper.bindElement(this, config);
        if (config.tag != null) {
            setTag(config.tag);
        }
        normalDrawable = ThemeHelper.getDrawableByName(resources, packageName, config.tudingNormal);
        pressedDrawable = ThemeHelper.getDrawableByName(resources, packageName, config.tudingPressed);
        showState();
    }

    public boolean isLoaded() {
        return loaded;
    }

    private boolean isPinned() {
        return Integer.parseInt(ThemeHelper.loadTudingState(getContext())) >= 0;
    }

    private void showState() {
        setImageDrawable(isPinned() ? pressedDrawable : normalDrawable);
    }

    /**
     * The tap went down: shows the pressed pin.
     */
    public void onClick() {
        setImageDrawable(pressedDrawable);
    }

    /**
     * The tap ended: toggles the pin.
     */
    public void onClickFinished() {
        ThemeHelper.saveTudingState(getContext(), isPinned() ? "-1" : String.valueOf(BaseDragLayer.wallpaperIndex));
        showState();
    }
}
