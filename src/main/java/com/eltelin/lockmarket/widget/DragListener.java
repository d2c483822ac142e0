package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ThemeHelper;

/**
 * Image element built from a theme action config. It holds the normal and pressed drawables and up
 * to five optional animations, all loaded from the theme package.
 */
public class DragListener extends ImageView implements RefreshListener, ItemChangeListener.SelectionListener {
    /**
     * The enter animation (attribute anim), played on attach.
     */
    public Animation animation;
    protected Animation pressAnimation;
    /**
     * Played when the view comes back to rest (attribute up_anim).
     */
    public Animation idleAnimation;

    protected Animation dismissAnimation;
    public Animation exitAnimation;

    protected Context context;
    protected Resources resources;
    protected String packageName;

    public LockerConfig.ActionElement config;

    public Drawable normalDrawable;
    public Drawable pressedDrawable;
    protected boolean shown;

    public final boolean isLoaded() {
        return shown;
    }

    public DragListener(Context context, LockerConfig.ActionElement config, Resources resources, String packageName) {
        super(context);
        this.context = context;
        this.resources = resources;
        this.packageName = packageName;
        this.config = config;

        // applyConfig runs after this, and it only resolves the state drawables when shown is
        // true.
        shown = ThemeHelper.bindElement(this, config);

        if (this.config.tag != null)
            this.setTag(this.config.tag);

        // When config.y is null, applyConfig sets the top margin of the RelativeLayout.LayoutParams
        // that bindElement gave this view.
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
            if (config.frameElements != null && config.frameElements.size() > 0) {
                for (LockerConfig.StateFrameElement si : config.frameElements) {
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
        if (!TextUtils.isEmpty(config.anim)) {
            // Each animation stays null when its name is empty.
            this.animation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.anim);
        }
        if (!TextUtils.isEmpty(config.downAnim)) {
            this.pressAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.downAnim);
        }
        if (!TextUtils.isEmpty(config.upAnim)) {
            this.idleAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.upAnim);
        }
        if (!TextUtils.isEmpty(config.hideAnim)) {
            this.dismissAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.hideAnim);
        }
        if (!TextUtils.isEmpty(config.showAnim)) {
            this.exitAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, packageName, config.showAnim);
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

        if (shown && config.background != null) {
            setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, config.background));
        }
        // ImageView.setAlpha(int) takes 0 to 255 and affects only the image; 0 also clears the
        // background.
        if (config.alpha != null) {
            int alpha = Integer.parseInt(config.alphaValue);
            if (alpha == 0) {
                setBackgroundDrawable(null);
            }
            setAlpha(alpha);
        }

        // With no y configured, the top margin is forced to 0.
        if (this.config.y == null && shown) {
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
        if (animation != null && getVisibility() != View.INVISIBLE) {
            startAnimation(animation);
            // Any non-null loop value restarts the enter animation each time it ends, so it
            // repeats for as long as the view runs it.
            if (config.animRepeat != null) { //loop
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startAnimation(animation);
                    }
                });
            }
        }

    }

    /**
     * 3001 (drag started) plays the hide animation and then hides the view through alpha; 3003
     * (drag ended) restores alpha and plays the show animation. Other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3001:
                onDragStart();
                break;
            case 3003:
                onDragEnd();
                break;
            default:
                break;
            }
        }
    };

    public void onDragStart() {
        if (dismissAnimation != null) { // Then disappear
            startAnimation(dismissAnimation);
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Alpha 0 keeps the view hidden after the hide animation ends, until the drag
                    // ends.
                    setAlpha(0);
                }
            });
        }
    }

    public void onDragEnd() {
        if (dismissAnimation != null) {
            dismissAnimation.setAnimationListener(null);
            setAlpha(255);
        }
        if (exitAnimation != null) {
            startAnimation(exitAnimation);
        }
    }

    /**
     * The dragged cursor (tag key) moved to (x, y). An element whose follow names that cursor and
     * whose move_changes is "alpha" fades with y between move_minval and move_maxval.
     */
    public void onDragMove(int x, int y, String key) {
        if (config.follow != null && config.follow.equalsIgnoreCase(key)) {
            applyMoveChange(y);
        }
    }

    /**
     * The finger moved to (x, y): an element with move_changes and no follow fades with it.
     */
    public void onTouchMoved(int x, int y) {
        if (TextUtils.isEmpty(config.follow)) {
            applyMoveChange(y);
        }
    }

    private void applyMoveChange(int y) {
        if (!"alpha".equalsIgnoreCase(config.moveChanges)) {
            return;
        }
        int min = config.moveMinVal == null ? 0 : Integer.parseInt(config.moveMinVal);
        int max = config.moveMaxVal == null ? ThemeHelper.getPixelHeight() : Integer.parseInt(config.moveMaxVal);
        if (max <= min) {
            return;
        }
        int v = Math.max(min, Math.min(max, y));
        setAlpha((int) (255f * (v - min) / (max - min)));
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Shown or hidden by drag state through the category filters, like the other widgets.
     */
    @Override
    public void onSelect(LockStateListener item) {
        ThemeHelper.showForDragState(this, config, true);
    }

    @Override
    public void onFinish() {
        ThemeHelper.showForDragState(this, config, false);
    }
}
