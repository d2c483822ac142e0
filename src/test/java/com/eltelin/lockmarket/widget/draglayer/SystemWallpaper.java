package com.eltelin.lockmarket.widget.draglayer;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the device's wallpaper service: a plain screen-sized wallpaper. It replaces
 * Robolectric's own WallpaperManager shadow, which names a class its SDK 35 runtime lacks.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper {
    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = Bitmap.createBitmap(LayerGestures.W, LayerGestures.H, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.DKGRAY);
        return new BitmapDrawable(wallpaper);
    }
}
