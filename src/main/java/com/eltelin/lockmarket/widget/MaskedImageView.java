/*
 * Draws an image from its left edge out to a settable width, with each pixel's opacity taken from
 * a separate mask image. The constructor loads both images from theme resources. setRevealWidth
 * stores the width and requests a redraw. onDraw composites the visible strip of the image with
 * the right-hand slice of the mask in an offscreen layer. Both images are recycled when the view
 * leaves its window.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;

public final class MaskedImageView extends View {

    private Paint paint = null;

    private Bitmap bitmap = null;
    private Bitmap maskBitmap = null;

    /**
     * Width in pixels of the left strip of the image that onDraw shows; at 0 the layer and source
     * rectangles are empty, so nothing appears.
     */
    private int revealWidth = 0;

    private boolean loaded;

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * DST_IN keeps the image already in the layer and scales it by the mask's alpha, so
     * transparent mask pixels hide the image.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MaskedImageView(Context context, ActionElement config, Resources resources,
            String prefix) {
        super(context);

        loaded = ThemeHelper.bindElement(this, config);

        // The image is the element's first Resource; its mask is the same name with "_mask".
        String imageName = config.frameElements.isEmpty() ? null : config.frameElements.get(0).src;
        if (imageName != null) {
            bitmap = ThemeHelper.drawableToBitmap(resources, prefix, imageName);
            maskBitmap = ThemeHelper.drawableToBitmap(resources, prefix, imageName + "_mask");
        }

        // paint is created only when the image loaded. onDraw draws nothing unless bitmap,
        // maskBitmap and paint are all present.
        if (bitmap != null) {
            paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (bitmap == null || maskBitmap == null || paint == null) {
            return;
        }
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.bottom = bitmap.getHeight();
        srcRect.right = revealWidth;

        // The offscreen layer is bounded to the revealed strip, so DST_IN only touches the image
        // pixels drawn into it and not whatever lies behind this view.
        int saveCount = canvas.saveLayer(0, 0, revealWidth, bitmap.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(bitmap, srcRect, srcRect, null);
        paint.setXfermode(xfermode);

        // take the mask slice ending at its right edge
        dstRect.set(srcRect);
        // With a 200 px wide mask and revealWidth 50, the offset is 150, so mask pixels 150..200
        // are stretched onto destination 0..50.
        dstRect.offset((maskBitmap.getWidth() - srcRect.right), 0);

        canvas.drawBitmap(maskBitmap, dstRect, srcRect, paint);
        // The xfermode is cleared after use so the shared paint does not carry DST_IN into any
        // later draw.
        paint.setXfermode(null);

        canvas.restoreToCount(saveCount);
    }

    public final void setRevealWidth(int width) {
        this.revealWidth = width;
        invalidate();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        BitmapUtils.recycleBitmap(bitmap);
        BitmapUtils.recycleBitmap(maskBitmap);
    }
}
