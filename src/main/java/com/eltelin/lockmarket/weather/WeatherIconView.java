/*
 * An ImageView that renders one themed ActionElement. The constructor resolves the image,
 * animation, scale type, top margin, background and alpha from the element and the theme's
 * Resources. All of that runs only when ThemeHelper.bindElement succeeds, and isReady reports this
 * result so callers can drop views that failed. An AnimationDrawable image starts at once on API
 * 14 and later, otherwise on attach. The element's Animation restarts on every attach.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;

public final class WeatherIconView extends ImageView {

    private Resources resources;
    private LockerConfig.ActionElement item;
    private boolean valid = false;
    public Animation animation;
    private Drawable drawable = null;
    private String themeName;

    public WeatherIconView(Context context, LockerConfig.ActionElement element,
                           Resources resources, String theme) {
        super(context);
        this.resources = resources;
        this.themeName = theme;
        this.item = element;
        this.valid = ThemeHelper.bindElement(this, element);
        if (this.valid) {
            if (this.item.frameElements != null && this.item.frameElements.size() > 0) {
                // Only frames with an empty or "normal" state are used. When several resolve, the
                // last one in list order becomes the image, and frames whose drawable is not found
                // are skipped.
                for (LockerConfig.StateFrameElement stateFrameElement : this.item.frameElements) {
                    if (!TextUtils.isEmpty(stateFrameElement.state) && !"normal".equalsIgnoreCase(stateFrameElement.state)) {
                        continue;
                    }
                    Drawable temp = ThemeHelper.getDrawableByName(resources, theme, stateFrameElement.src);
                    if (temp != null) {
                        drawable = temp;
                    }
                }
            }

            //设置缺省图像
            if (drawable != null) {
                setImageDrawable(drawable);
                // Below API 14 the frame animation is not started here but left to
                // onAttachedToWindow.
                if (Build.VERSION.SDK_INT >= 14
                        && drawable instanceof AnimationDrawable)
                    ((AnimationDrawable) drawable).start();
            }

            if (!TextUtils.isEmpty(element.anim)) {
                this.animation = ThemeHelper.loadAnimationFromPackage(context,
                        this.resources, this.themeName, element.anim);
            }

            //处理图形的缩放类型


            if (this.item.scaleType != null
                    && !"matrix".equalsIgnoreCase(this.item.scaleType)) {
                // Names are compared ignoring case, so "FITXY" or "center" also match; any other
                // name falls through and leaves the scale type unchanged.
                if ("fitXY".equalsIgnoreCase(this.item.scaleType)) {

                    this.setScaleType(ScaleType.FIT_XY);
                } else if ("fitStart".equalsIgnoreCase(
                        this.item.scaleType)) {
                    setScaleType(ScaleType.FIT_START);
                } else if ("fitCenter".equalsIgnoreCase(this.item.scaleType)) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else if ("fitEnd".equalsIgnoreCase(this.item.scaleType)) {
                    setScaleType(ScaleType.FIT_END);
                } else if ("Center".equalsIgnoreCase(this.item.scaleType)) {
                    setScaleType(ScaleType.CENTER);
                } else if ("centerCrop".equalsIgnoreCase(this.item.scaleType)) {
                    setScaleType(ScaleType.CENTER_CROP);
                } else if ("centerInside".equalsIgnoreCase(this.item.scaleType)) {
                    setScaleType(ScaleType.CENTER_INSIDE);
                }
            } else {
                // MATRIX is used when no scale type is configured or it is "matrix".
                setScaleType(ScaleType.MATRIX);
            }

            //未配置上边距时清零
            if (this.item.y == null) {
                // The cast requires the params already on this view to be
                // RelativeLayout.LayoutParams. They are changed and set again so the layout is
                // requested with a zero top margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
                        .getLayoutParams();
                params.topMargin = 0;
                this.setLayoutParams(params);
            }

            // 背景
            if (this.item.background != null) {
                Drawable drawable1 = ThemeHelper.getDrawableByName(
                        this.resources, this.themeName,
                        this.item.background);

                setDrawableBackground(drawable1);
            }

            //透明度
            if (this.item.alpha != null) {
                // alphaValue is applied as ImageView image alpha, 0 to 255. At 0 the background is
                // removed too, so the view draws nothing, while e.g. 128 keeps the background and
                // half-fades the image.
                int alpha = Integer.parseInt(this.item.alphaValue);
                if (alpha == 0) {
                    setDrawableBackground(null);
                }
                this.setAlpha(alpha);
            }
        }
    }

    public final boolean isReady()
    {
        return this.valid;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT < 14
                && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        if (this.animation != null) {
            this.clearAnimation();
            // clearAnimation first makes each attach restart the animation from its beginning
            // instead of resuming one left before a detach.
            this.startAnimation(this.animation);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void setDrawableBackground(Drawable drawable) {
        // setBackground exists only from API 16; older levels take the same drawable, null
        // included, through setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            this.setBackground(drawable);
        } else {
            this.setBackgroundDrawable(drawable);
        }
    }
}
