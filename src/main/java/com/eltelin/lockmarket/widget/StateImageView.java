package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;

/**
 * Image element built from a theme action config. It holds the normal and pressed drawables and up
 * to five optional animations, all loaded from the theme package.
 */
public class StateImageView extends ImageView {
    protected Animation enterAnimation;
    protected Animation pressAnimation;
    protected Animation releaseAnimation;

    protected Animation dismissAnimation;
    public Animation exitAnimation;

    protected Context context;
    protected Resources resources;
    protected String packageName;

    public LockerConfig.ActionElement config;

    public Drawable normalDrawable;
    public Drawable pressedDrawable;
    protected boolean shown;

    public final boolean isDisplayed() {
        return shown;
    }

    public StateImageView(Context context, LockerConfig.ActionElement config, Resources resources, String packageName) {
        super(context);
        this.context = context;
        this.resources = resources;
        this.packageName = packageName;
        this.config = config;

        // applyConfig runs after this, and it only resolves the state drawables when shown is
        // true.
        shown = ThemeHelper.applyElement(this, config);

        if (this.config.name != null)
            this.setTag(this.config.name);

        // When config.top is null, applyConfig casts this view's layout params to
        // RelativeLayout.LayoutParams, so they must already be set with that type at this point.
        applyConfig();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Calling invalidate from onDraw schedules another draw every frame, so the view keeps
        // redrawing for as long as it is attached.
        invalidate();
    }

    private void applyConfig() {
        // Pick the drawables for the normal and pressed states
        if (shown) {
            // An empty or "normal" state fills normalDrawable and "press" fills pressedDrawable;
            // any other state is ignored. A later frame with the same state overrides an earlier
            // one. A src that does not resolve keeps the earlier drawable.
            if (config.stateFrames != null && config.stateFrames.size() > 0) {
                for (LockerConfig.StateFrameElement si : config.stateFrames) {
                    String srcInfo = "-----------------------------------si.src=" + si.src;
                    if (TextUtils.isEmpty(si.state) || "normal".equalsIgnoreCase(si.state)) {
                        Drawable drawable1 = ThemeHelper.getDrawableByName(resources, packageName, si.src);
                        if (drawable1 != null) {
                            normalDrawable = drawable1;
                        }
                    } else if ("press".equalsIgnoreCase(si.state)) {
                        Drawable drawable2 = ThemeHelper.getDrawableByName(resources, packageName, si.src);
                        if (drawable2 != null) {
                            pressedDrawable = drawable2;
                        }
                    }
                }
            }
        }

        // Load animation
        if (!TextUtils.isEmpty(config.enterAnim)) {
            // Each animation stays null when its name is empty.
            this.enterAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.enterAnim);
        }
        if (!TextUtils.isEmpty(config.pressAnim)) {
            this.pressAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.pressAnim);
        }
        if (!TextUtils.isEmpty(config.releaseAnim)) {
            this.releaseAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.releaseAnim);
        }
        if (!TextUtils.isEmpty(config.dismissAnim)) {
            this.dismissAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.dismissAnim);
        }
        if (!TextUtils.isEmpty(config.exitAnim)) {
            this.exitAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.exitAnim);
        }
        // A null value or "matrix" gives MATRIX, and names match case-insensitively. An unknown
        // value leaves the current scale type unchanged.
        if (config.scaleType == null || "matrix".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.MATRIX);
        } else if ("fitXY".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.FIT_XY);
        } else if ("fitStart".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.FIT_START);
        } else if ("fitCenter".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.FIT_CENTER);
        } else if ("fitEnd".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.FIT_END);
        } else if ("Center".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.CENTER);
        } else if ("centerCrop".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.CENTER_CROP);
        } else if ("centerInside".equalsIgnoreCase(config.scaleType)) {
            this.setScaleType(ScaleType.CENTER_INSIDE);
        }

        // With no top configured, the top margin is forced to 0.
        if (this.config.top == null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.topMargin = 0;
            this.setLayoutParams(params);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only normalDrawable is applied here, on attach rather than in the constructor.
        if (normalDrawable != null) {
            setImageDrawable(normalDrawable);
            // A frame animation is only started on API 14 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (normalDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) normalDrawable).start();
                }
            }
        }

        // The enter animation is skipped only for INVISIBLE; a GONE view still starts it.
        if (enterAnimation != null && getVisibility() != View.INVISIBLE) {
            startAnimation(enterAnimation);
            // Any non-null loop value restarts the enter animation each time it ends, so it
            // repeats for as long as the view runs it.
            if (config.loop != null) { //loop
                enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startAnimation(enterAnimation);
                    }
                });
            }
        }

    }
}
