package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.ProgressListener;
import com.eltelin.lockmarket.util.ThemeHelper;

/**
 * The scan progress of FingerDraglayer, centred on the layer: the theme image "finger_progress"
 * revealed from the bottom up, or without it a ring that closes as the scan runs (0 to 100).
 */
public final class FingerProgress extends View implements ProgressListener {
    private final Drawable image;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public FingerProgress(Context context, Resources resources, String packageName) {
        super(context);
        image = ThemeHelper.getDrawableByName(resources, packageName, "finger_progress");
        int size = (int) ThemeHelper.dpToPx(context, 120);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ThemeHelper.dpToPx(context, 6));
        paint.setColor(Color.rgb(0x33, 0xCC, 0x66));
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        progress = 0;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    public void onProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onEnd() {
        progress = 0;
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (image != null) {
            int top = h - h * progress / 100;
            canvas.save();
            canvas.clipRect(0, top, w, h);
            image.setBounds(0, 0, w, h);
            image.draw(canvas);
            canvas.restore();
        } else {
            float inset = paint.getStrokeWidth();
            ring.set(inset, inset, w - inset, h - inset);
            canvas.drawArc(ring, -90, 360f * progress / 100, false, paint);
        }
    }
}
