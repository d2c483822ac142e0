/*
 * Draws a themed bitmap that travels around a circle and may spin about its own center.
 * startRotation drives a linear ValueAnimator over one full turn of whole-degree angles. Each
 * update places the bitmap's center at radius times the cosine and sine of the angle around the
 * configured center, adds the spin step and invalidates, and dispatchDraw then paints with that
 * position and rotation. prepareBitmap builds the bitmap, optional count badges and a 1.4 times
 * enlarged copy; useScaledBitmap and useOriginalBitmap swap between them, and onRefresh rebuilds
 * them.
 */
package com.eltelin.lockmarket.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;

public final class RotatingView extends View implements RefreshListener {
    private final float radiansPerDegree = (float) (Math.PI / 180);
    Matrix matrix = new Matrix();
    private Context context;
    private LockerConfig.RotateElement config;
    private String imageKey;
    private Resources resources;
    public Animation showAnimation;
    public Animation hideAnimation;
    private Bitmap originalBitmap;
    private Bitmap scaledBitmap;
    private Bitmap currentBitmap;
    private ValueAnimator rotateAnimator;
    private boolean enabled;
    private boolean rotating = false;//if need rotation
    /**
     * True while no rotation runs. startRotation starts one only from this state.
     */
    private boolean idle = true;
    /**
     * centerX to startAngle, radius and spinStep are all overwritten from config in the
     * constructor.
     */
    private int centerX = 250;
    private int centerY = 250;
    private int duration = 2000;
    private int direction = 0;
    private int spinDirection = 0;
    private int repeatCount = -1;
    private int startAngle = -90;
    private float radius = 100.0f;
    private float spinStep = 1.0f;
    private float bitmapX = 0.0f;
    private float bitmapY = 0.0f;
    private float rotation = 0.0f;
    public String shapeName = "";

    public RotatingView(Context context, LockerConfig.RotateElement config, Resources resources, String imageKey) {
        super(context);
        this.context = context;
        this.imageKey = imageKey;
        this.resources = resources;
        this.config = config;
        enabled = ThemeHelper.bindElement(this, config);

        // Animations are loaded only when named; otherwise these public fields stay null.
        if (!TextUtils.isEmpty(config.showAnim)) {
            this.showAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, imageKey, config.showAnim);
        }

        if (!TextUtils.isEmpty(config.hideAnim)) {
            this.hideAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, imageKey, config.hideAnim);
        }

        // The center is converted from dp to pixels, while the radius is used unchanged.
        centerX = ThemeHelper.parseDpToPx(this.context, this.config.centerX);
        centerY =   ThemeHelper.parseDpToPx(this.context, this.config.centerY);
        radius = this.config.radius;
        duration = this.config.period;
        direction = this.config.direct;
        spinStep = this.config.degree;
        spinDirection = this.config.directSelf;
        // A repeatCount of -1 is ValueAnimator.INFINITE.
        repeatCount = this.config.repeatCount;
        rotating = this.config.rotationBySelf;
        startAngle = this.config.currFl;
        shapeName = this.config.tag;

        // A non-BitmapDrawable here would fail the cast. prepareBitmap reloads currentBitmap from
        // config.drawable anyway, so it runs twice when an image is set.
        if (!TextUtils.isEmpty(this.config.drawable)) {
            Drawable drawable = ThemeHelper.getDrawableByName(this.resources, this.imageKey, this.config.drawable);
            if (drawable != null) {
                this.currentBitmap = ((BitmapDrawable) drawable).getBitmap();
                prepareBitmap();
            }
        }
        // prepareBitmap returns early while currentBitmap is null.
        prepareBitmap();
    }

    private void prepareBitmap() {
        if (!TextUtils.isEmpty(config.drawable)) {
            currentBitmap = ThemeHelper.drawableToBitmap(resources, imageKey, config.drawable);
        }
        if (currentBitmap == null) {
            return;
        }

        // Badges are drawn only for positive counts on elements whose tag ends in smscircle or
        // phonecircle. The result replaces currentBitmap.
        if (ThemeHelper.pageCount > 0 && shapeName.endsWith("smscircle")) {
            currentBitmap = BitmapUtils.drawBadge(currentBitmap, ThemeHelper.pageCount, config.color, 1);
        }

        if (ThemeHelper.currentPage > 0 && shapeName.endsWith("phonecircle")) {
            currentBitmap = BitmapUtils.drawBadge(currentBitmap, ThemeHelper.currentPage, config.color, 0);
        }

        originalBitmap = currentBitmap;
        // Enlarged copy shown while the item is highlighted
        Matrix zoomMatrix = new Matrix();
        zoomMatrix.postScale(1.4f, 1.4f);
        // At scale 1.4, a 100 by 100 image becomes 140 by 140, and filtering smooths the
        // enlargement.
        scaledBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), zoomMatrix, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops any running rotation.
        stopRotation();
    }

    public void stopRotation() {
        idle = true;
        if (rotateAnimator != null) {
            // For a started animator, cancel also leads to onAnimationEnd, which sets idle and
            // puts rotation back to 0.
            rotateAnimator.cancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // recycleBitmaps can leave originalBitmap or scaledBitmap pointing at a bitmap already
        // recycled through currentBitmap, and a later swap hands it back. prepareBitmap reloads it
        // when config.drawable is set.
        if(currentBitmap!=null&&currentBitmap.isRecycled()){
            prepareBitmap();
        }

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            matrix.reset();
            // Rotates about the bitmap's own center, then shifts so that center lands on (bitmapX,
            // bitmapY). The int casts drop fractions.
            matrix.setRotate(rotation, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
            matrix.postTranslate((int) bitmapX - currentBitmap.getWidth() / 2, (int) bitmapY
                    - currentBitmap.getHeight() / 2);
            canvas.drawBitmap(currentBitmap, matrix, paint);
        }
    }

    public void startRotation() {
        // A call while a rotation runs does nothing, so a second animator is not started on top of
        // it.
        if (idle) {
            idle = false;
            // Direction 0 runs the angle downward. With startAngle -90, cos is 0 and sin is -1, so
            // the first position is (centerX, centerY - radius), the top of the circle on screen.
            if (this.direction == 0) {
                rotateAnimator = ValueAnimator.ofInt(startAngle, startAngle - 360);
            } else {
                rotateAnimator = ValueAnimator.ofInt(startAngle, startAngle + 360);
            }
            rotateAnimator.setDuration(duration);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    if (value != null) {
                        bitmapX = radius * FloatMath.cos(value.intValue() * radiansPerDegree) + centerX;
                        bitmapY = radius * FloatMath.sin(value.intValue() * radiansPerDegree) + centerY;
                        // After stopRotation sets idle, late updates still move the position but
                        // no longer redraw.
                        if (!idle) {
                            // spinStep is added per frame, not per unit of time, so the spin rate
                            // follows the frame rate.
                            if (rotating) {
                                if (spinDirection == 0) {
                                    rotation -= spinStep;
                                } else {
                                    rotation += spinStep;
                                }
                            }
                            invalidate();
                        }
                    }
                }

            });

            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    idle = true;
                    // Each run starts its spin at 0.
                    rotation = 0;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    invalidate();
                }

            });

            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(repeatCount);
            rotateAnimator.start();
        }
    }

    public void useScaledBitmap() {
        currentBitmap = scaledBitmap;
    }

    public void useOriginalBitmap() {
        currentBitmap = originalBitmap;
    }

    public void recycleBitmaps() {
        // A field is recycled and cleared only while its bitmap is not yet recycled.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds the bitmaps, so the badge counts are read again from ThemeHelper.
        prepareBitmap();
    }
}
