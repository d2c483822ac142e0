/*
 * Draws a themed full-screen lock background and turns touches into two unlock gestures. A touch
 * that starts on the camera view drags a scale ring outward, and releasing it beyond twice the
 * camera width reports index 4 to the listener. A touch elsewhere sprays particles coloured from
 * the cached background and plays a looping move sound; travelling more than half the layer width
 * fades every child and the background over one second, then reports index 0. Setup waits for the
 * first dispatchDraw, which needs the camera, scale, fade and zoom views already set, and touches
 * are ignored until then. A Handler carries the delayed reset, the sound loop and the idle
 * particle burst.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout;

import java.util.ArrayList;

public class SildeFullScreenS5CDragLayer extends BaseDragLayer
{
    private final String tag = "SildeFullScreenS5CDragLayer";

    /**
     * Offscreen copy of the background, scaled to the layer size on first draw; it is drawn under
     * the children each frame and is the bitmap samplePixels reads.
     */
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    private Paint bgPaint = new Paint();
    /**
     * Carries the current alpha when the cached background is drawn, so the unlock fade dims the
     * background along with the children.
     */
    private Paint alphaPaint = new Paint();

    /**
     * True until the first dispatchDraw has loaded theme assets, sized the cache and measured the
     * camera; touch handling and the idle burst both check it.
     */
    private boolean needsInit = true;

    private IndexListener listener = null;
    private Drawable defaultDrawable = null;
    private Drawable pressDrawable = null;
    private Drawable swipeDrawable = null;

    /**
     * COMMON is idle, DRAGING_IN means the gesture began on the camera, OVER_ANIM means the swipe
     * fade is running, and OVER means an unlock was reported and input is swallowed until
     * MSG_RESET.
     */
    private static enum SlideState
    {
        COMMON, DRAGING_IN, OVER, OVER_ANIM
    }

    /**
     * Records whether a camera drag is inside (IN) or outside (OUT) the camera rectangle, so
     * drawables and scale change only when the finger crosses its edge.
     */
    private static enum CameraState
    {
        COMMON, IN, OUT
    }

    private SlideState slideState = SlideState.COMMON;

    private CameraState cameraState = CameraState.COMMON;

    /**
     * Background alpha in the range 0 to 255; computeScroll lowers it during the fade and
     * MSG_RESET restores 255.
     */
    private int alpha = 255;

    private DragListener cameraView = null;

    private Context context = null;

    /**
     * Zero means the theme has no move sound, which turns the sound loop off.
     */
    private int moveSoundId = 0;
    /**
     * Nine colours filled by samplePixels and handed to each particle layer; the same array is
     * reused on every sample.
     */
    private int[] pixelSamples = new int[9];

    /**
     * Optional replacement for the theme's bg image; when null, the first draw loads that image
     * from the theme.
     */
    private Bitmap backgroundBitmap;

    private final int MSG_CENTER = 1;
    private final int MSG_SOUND = 2;
    private final int MSG_RESET = 4;

    private boolean soundPlaying = false;

    private Handler handler = new Handler()
    {
        public final void handleMessage(Message message)
        {
            super.handleMessage(message);
            if (context != null)
            {
                switch (message.what)
                {
                    // Sent one second after attach; bursts particles from the layer centre, and
                    // does nothing before the first draw because samplePixels needs the cache.
                    case MSG_CENTER:
                        int width = getWidth() / 2;
                        int height = getHeight() / 2;
                        if (!needsInit)
                        {
                            samplePixels(width, height);
                            for (ParticleLayout particleLayer : listeners)
                            {
                                particleLayer.emitRandom(width, height);
                            }
                        }
                        break;
                    // Returns to idle after an unlock: clears both states and makes the children
                    // and the background fully opaque again.
                    case MSG_RESET:
                        slideState = SlideState.COMMON;
                        cameraState = CameraState.COMMON;
                        setChildrenAlpha(1F);
                        alpha = 255;
                        invalidate();
                        break;
                    case MSG_SOUND:
                        // Replays the move sound while the finger keeps sliding
                        if (moveSoundId != 0 && soundPlaying)
                        {
                            SoundPlayer.stopLastStream();
                            SoundPlayer.playSoundLooped(moveSoundId, false);
                            // 2 is MSG_SOUND, so the message re-posts itself every 1500 ms until
                            // stopMoveSound clears soundPlaying and removes the pending copy.
                            handler.sendEmptyMessageDelayed(2, 1500);
                        }
                        break;
                }
            }
        }
    };

    private DragListener hintView = null;
    private DragListener scaleView = null;
    private DragListener fadeView = null;
    private DragListener zoomView = null;
    /**
     * Particle layers that receive sampled colours and emit calls; filled through addListener.
     */
    private ArrayList<ParticleLayout> listeners = new ArrayList<ParticleLayout>(4);
    private Resources resources;
    private String themeName;

    public SildeFullScreenS5CDragLayer(Context context, AttributeSet attributeset)
    {
        this(context, null, null);
    }

    public SildeFullScreenS5CDragLayer(Context context, Resources resources, String theme)
    {
        super(context);
        this.context = context;
        this.resources = resources;
        themeName = theme;
        // Drives the swipe fade: computeScroll reads its x position as opacity, with 1000 meaning
        // fully visible.
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * Puts the view's centre on (x, y) using its current width and height, so the view must
     * already be laid out.
     */
    private static void centerView(View view, int x, int y)
    {
        view.setX(x - view.getWidth() / 2);
        view.setY(y - view.getHeight() / 2);
    }

    private int centerX;
    private int centerY;

    protected void dispatchDraw(Canvas canvas)
    {
        // Setup happens here because the layer's width and height are known by the first draw; the
        // camera and the three effect views must be set before this runs.
        if (needsInit)
        {
            Bitmap bitmap = backgroundBitmap;
            if (bitmap == null)
            {
                bitmap = ThemeHelper.getBitmapFromDrawable(resources, themeName, "bg");
            }
            defaultDrawable = ThemeHelper.getDrawableByName(resources, themeName, "camera_default");
            pressDrawable = ThemeHelper.getDrawableByName(resources, themeName, "camera_press");
            swipeDrawable = ThemeHelper.getDrawableByName(resources, themeName, "camera_swipe");
            cacheCanvas = new Canvas();
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas.setBitmap(cacheBitmap);
            bgPaint.setAntiAlias(true);
            bgPaint.setFilterBitmap(true);
            alphaPaint.setAntiAlias(true);
            alphaPaint.setFilterBitmap(true);

            // Stretches the whole background onto the whole cache, so it fills the layer at any
            // size.
            Rect r1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect r2 = new Rect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
            cacheCanvas.drawBitmap(bitmap, r1, r2, bgPaint);

            // The camera's visible rectangle is in its own coordinates; offsetting it by its
            // RelativeLayout margins moves it into this layer's coordinates, which touch events
            // and hitsCamera use. The cast requires the camera's layout params to be
            // RelativeLayout.LayoutParams.
            visibleRect = new Rect();
            cameraView.getLocalVisibleRect(visibleRect);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (cameraView.getLayoutParams());
            visibleRect.offset(params.leftMargin, params.topMargin);

            // The camera centre is the anchor for the ring, fade and zoom views and the origin for
            // getScaleRatio.
            centerX = visibleRect.centerX();
            centerY = visibleRect.centerY();

            centerView(scaleView, centerX, centerY);
            centerView(fadeView, centerX, centerY);
            centerView(zoomView, centerX, centerY);

            moveSoundId = ThemeHelper.getRawResourceId(resources, themeName, "move");
            if (moveSoundId != 0)
            {
                SoundPlayer.loadSound(themeName, moveSoundId);
            }

            needsInit = false;
        }
        // The background is drawn before the children so they appear over it, at the alpha the
        // fade has reached.
        alphaPaint.setAlpha(alpha);
        canvas.drawBitmap(cacheBitmap, 0.0F, 0.0F, alphaPaint);
        super.dispatchDraw(canvas);
    }

    // Samples the background colour at the given point and at eight points around it
    private void samplePixels(int cx, int cy)
    {
        // The offset is 30 dp in pixels, applied along both axes and the diagonals. Each
        // coordinate is clamped into the cache, so a touch at x = 10 with a 45 px offset samples x
        // = 0 for the left-hand points instead of reading outside the bitmap.
        int num = (int) ThemeHelper.dpToPx(context, 30F);
        int rightBound = cacheBitmap.getWidth() - 1;
        int bottomBound = cacheBitmap.getHeight() - 1;

        int x = cx;
        int y = cy;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[0] = cacheBitmap.getPixel(x, y);

        // Indices 1 to 4 are the diagonal corners: up-left, down-left, up-right and down-right.
        x = cx - num;
        y = cy - num;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[1] = cacheBitmap.getPixel(x, y);

        x = cx - num;
        y = cy + num;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[2] = cacheBitmap.getPixel(x, y);

        x = cx + num;
        y = cy - num;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[3] = cacheBitmap.getPixel(x, y);

        x = cx + num;
        y = cy + num;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[4] = cacheBitmap.getPixel(x, y);

        // Indices 5 to 8 are the points to the right, below, left and above.
        x = cx + num;
        y = cy;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[5] = cacheBitmap.getPixel(x, y);

        x = cx;
        y = cy + num;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[6] = cacheBitmap.getPixel(x, y);

        x = cx - num;
        y = cy;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[7] = cacheBitmap.getPixel(x, y);

        x = cx;
        y = cy - num;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > rightBound)
        {
            x = rightBound;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > bottomBound)
        {
            y = bottomBound;
        }

        pixelSamples[8] = cacheBitmap.getPixel(x, y);

        // Passes the nine colours to every registered particle layer.
        for (ParticleLayout particleLayer : listeners)
            particleLayer.setColors(pixelSamples);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    private Rect visibleRect;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    private Scroller scroller;

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean flag = false;

        // Once an unlock is reported, or while its fade runs, every event is consumed with no
        // effect until MSG_RESET.
        if (slideState == SlideState.OVER || slideState == SlideState.OVER_ANIM)
        {
            return true;
        }

        // Before the first draw there is no camera rectangle or cache to work with.
        if (needsInit)
        {
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        String actionLog = "onTouchEvent  action=" + event.getAction() + ",   x=" + x + ",  y=" + y;

        switch (event.getAction())
        {
            default:
                break;

            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;

                // A press on the camera starts the drag-to-camera gesture; a press anywhere else
                // starts the swipe gesture.
                if (hitsCamera(x, y))
                {
                    slideState = SlideState.DRAGING_IN;
                    cameraState = CameraState.IN;
                    cameraView.setImageDrawable(pressDrawable);

                    // Each animation starts from the view's current value, so pressing during a
                    // running fade-out reverses it instead of jumping. Alpha is read in the 0 to 1
                    // range and scaled to the 0 to 255 range of the animated int property.
                    float fadeAlpha = fadeView.getAlpha() * 255F;
                    ObjectAnimator fadeAlphaAnimation = ObjectAnimator.ofInt(fadeView, "alpha", new int[]{(int) fadeAlpha, 255});
                    fadeAlphaAnimation.setDuration(300L);
                    fadeAlphaAnimation.start();

                    float zoomAlpha = zoomView.getAlpha() * 255F;
                    ObjectAnimator zoomAlphaAnimation = ObjectAnimator.ofInt(zoomView, "alpha", new int[]{(int) zoomAlpha, 255});

                    float zoomScale = zoomView.getScaleX();
                    ObjectAnimator zoomScaleXAnimation = ObjectAnimator.ofFloat(zoomView, "scaleX", new float[]{zoomScale, 1.0F});
                    ObjectAnimator zoomScaleYAnimation = ObjectAnimator.ofFloat(zoomView, "scaleY", new float[]{zoomScale, 1.0F});

                    AnimatorSet zoomAnimatorSet = new AnimatorSet();
                    zoomAnimatorSet.setDuration(300L);
                    zoomAnimatorSet.playTogether(zoomAlphaAnimation, zoomScaleXAnimation, zoomScaleYAnimation);
                    zoomAnimatorSet.start();

                    // The hint is hidden during the drag and shown again on release.
                    hintView.setVisibility(View.INVISIBLE);
                    scaleView.setAlpha(255);
                }
                else
                {
                    // Particle colours are sampled from the background under the finger before
                    // anything is emitted.
                    samplePixels(x, y);
                    for (ParticleLayout particleLayer : listeners)
                    {
                        particleLayer.emitAt(x, y);
                    }
                    soundPlaying = true;
                    // Starts the sound loop at once; message 2 is MSG_SOUND.
                    handler.sendEmptyMessage(2);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the sound loop for both gestures.
                stopMoveSound();
                // Releasing a camera drag reverses the press: fade and zoom views go to alpha 0,
                // zoom shrinks to 0.75, and the ring shrinks back to its resting 0.5.
                if (slideState == SlideState.DRAGING_IN)
                {
                    cameraView.setImageDrawable(defaultDrawable);
                    float fadeAlpha = fadeView.getAlpha() * 255F;
                    ObjectAnimator fadeAlphaAnimator = ObjectAnimator.ofInt(fadeView, "alpha", new int[]{(int) fadeAlpha, 0});
                    fadeAlphaAnimator.setDuration(300L);
                    fadeAlphaAnimator.start();

                    float zoomAlpha = zoomView.getAlpha() * 255F;
                    ObjectAnimator zoomAlphaAnimator = ObjectAnimator.ofInt(zoomView, "alpha", new int[]{(int) zoomAlpha, 0});

                    float zoomScale = zoomView.getScaleX();
                    ObjectAnimator zoomScaleXAnimator = ObjectAnimator.ofFloat(zoomView, "scaleX", new float[]{zoomScale, 0.75F});
                    ObjectAnimator zoomScaleYAnimator = ObjectAnimator.ofFloat(zoomView, "scaleY", new float[]{zoomScale, 0.75F});

                    AnimatorSet zoomAnimatorSet = new AnimatorSet();
                    zoomAnimatorSet.setDuration(300L);
                    zoomAnimatorSet.playTogether(zoomAlphaAnimator, zoomScaleXAnimator, zoomScaleYAnimator);
                    zoomAnimatorSet.start();

                    float scaleViewScale = scaleView.getScaleX();
                    ObjectAnimator scaleViewScaleXAnimator = ObjectAnimator.ofFloat(scaleView, "scaleX", new float[]{scaleViewScale, 0.5F});
                    ObjectAnimator scaleViewScaleYAnimator = ObjectAnimator.ofFloat(scaleView, "scaleY", new float[]{scaleViewScale, 0.5F});

                    AnimatorSet scaleViewAnimatorSet = new AnimatorSet();
                    scaleViewAnimatorSet.setDuration(300L);
                    scaleViewAnimatorSet.playTogether(scaleViewScaleXAnimator, scaleViewScaleYAnimator);
                    scaleViewAnimatorSet.start();

                    showHint();
                    scaleView.setAlpha(0);

                    // With a camera 100 px wide, lifting the finger 250 px from its centre gives
                    // 2.5 and opens the camera; 150 px gives 1.5 and only returns to idle. A
                    // cancel never opens it.
                    float ratio = getScaleRatio(x, y);

                    if (ratio > 2F && event.getAction() == MotionEvent.ACTION_UP)
                    {
                        listener.onIndexChanged(4);
                        slideState = SlideState.OVER;
                        // 4 is MSG_RESET, so the idle state and full opacity come back 200 ms
                        // after the camera index is reported.
                        handler.sendEmptyMessageDelayed(4, 200L);
                    }
                    else
                    {
                        slideState = SlideState.COMMON;
                    }
                }
                // Cleared on every release so the next drag starts with a fresh inside/outside
                // check.
                cameraState = CameraState.COMMON;
                lastX = x;
                lastY = y;
                downX = 0;
                downY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;

                // During a camera drag the ring follows the finger's distance; otherwise the swipe
                // gesture keeps emitting particles.
                if (slideState == SlideState.DRAGING_IN)
                {
                    if (hitsCamera(x, y))
                    {
                        // Re-entering the camera snaps the ring back to its resting 0.5 scale.
                        if (cameraState != CameraState.IN)
                        {
                            cameraView.setImageDrawable(pressDrawable);
                            setScale(0.5F);
                            cameraState = CameraState.IN;
                        }
                    }
                    else
                    {
                        if (cameraState != CameraState.OUT)
                        {
                            cameraView.setImageDrawable(swipeDrawable);
                            cameraState = CameraState.OUT;
                        }
                        // Outside the camera the ring scale is distance over camera width, capped
                        // at 2, so the ring stops growing at the distance where a release opens
                        // the camera.
                        float ratio = getScaleRatio(x, y);
                        if (ratio > 2F)
                        {
                            ratio = 2F;
                        }
                        setScale(ratio);
                    }
                }
                else
                {
                    samplePixels(x, y);
                    for (ParticleLayout particleLayer : listeners)
                    {
                        particleLayer.emitAt(x, y);
                    }
                    // Unlock once the finger has travelled more than half the width
                    if ((float) Math.hypot(x - downX, y - downY) > getWidth() / 2)
                    {
                        // The looped stream is stopped only when a move sound was loaded.
                        if (moveSoundId != 0)
                        {
                            SoundPlayer.stopLastStream();
                            stopMoveSound();
                        }
                        // Children already at alpha 0 are made invisible first, because
                        // setChildrenAlpha would otherwise raise them to the partial opacity of
                        // the fade.
                        resolveBackground();
                        // Moves x from 1000 to 0 over 1000 ms; computeScroll turns that position
                        // into the fade.
                        scroller.startScroll(1000, 0, -1000, 0, 1000);
                        // OVER_ANIM blocks further touches and tells computeScroll to report the
                        // unlock when the scroll ends.
                        slideState = SlideState.OVER_ANIM;
                        SoundPlayer.playUnlock();
                        invalidate();
                    }
                }
                break;
        }

        // The base class decides the return value here; the early returns above consume the event.
        if (super.onTouchEvent(event))
            flag = true;

        return flag;
    }

    /**
     * Takes alpha in the 0 to 1 range and applies it to every direct child.
     */
    private void setChildrenAlpha(float alpha)
    {
        int size = getChildCount();
        for (int i = 0; i < size; i++)
        {
            View view = getChildAt(i);
            if (view != null)
            {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Runs on draw passes while the fade keeps invalidating. At currX 400 the children get alpha
     * 0.4 and the background 102. When the scroll is done and the swipe fade was running, index 0
     * is reported, a reset is posted and the state becomes OVER.
     */
    public void computeScroll()
    {
        super.computeScroll();
        // Returning early in OVER keeps the unlock from being reported a second time.
        if (SlideState.OVER == slideState)
        {
            return;
        }
        if (scroller.computeScrollOffset())
        {
            float alpha = scroller.getCurrX() / 1000F;
            setChildrenAlpha(alpha);
            this.alpha = (int) (alpha * 255F);
            invalidate();
        }
        else if (SlideState.OVER_ANIM == slideState)
        {
            listener.onIndexChanged(0);
            handler.sendEmptyMessage(4);
            slideState = SlideState.OVER;
            return;
        }
    }

    /**
     * Gives distance from the camera centre divided by the camera width, because the doubling and
     * the two halvings cancel: 150 px from the centre of a 100 px camera gives 300 / 100 / 2 =
     * 1.5.
     */
    private float getScaleRatio(int i, int j)
    {
        double d = Math.hypot(i - centerX, j - centerY);
        d *= 2D;
        return (float) d / cameraView.getWidth() / 2F;
    }

    /**
     * Hides only children whose alpha is exactly zero; the others keep their visibility.
     */
    private void resolveBackground()
    {
        int i = getChildCount();
        for (int j = 0; j < i; j++)
        {
            View view = getChildAt(j);
            if (view.getAlpha() == 0F)
            {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Schedules the idle particle burst for one second after attach and shows the hint.
     */
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        handler.sendEmptyMessageDelayed(1, 1000L);
        showHint();
    }

    private void setScale(float ratio)
    {
        scaleView.setScaleX(ratio);
        scaleView.setScaleY(ratio);
    }

    private void showHint()
    {
        hintView.setVisibility(View.VISIBLE);
    }

    public final void setCameraView(DragListener dragImageView)
    {
        cameraView = dragImageView;
    }

    /**
     * Tests against the camera rectangle measured at first draw; returns false before that draw or
     * when no camera is set.
     */
    private boolean hitsCamera(int x, int y)
    {
        return cameraView != null && visibleRect != null && visibleRect.contains(x, y);
    }

    /**
     * Drops the pending reset and idle-burst messages so they do not run after the layer is
     * detached.
     */
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        handler.removeMessages(MSG_RESET);
        handler.removeMessages(MSG_CENTER);
    }

    public final void setHintView(DragListener dragImageView)
    {
        hintView = dragImageView;
    }

    /**
     * The ring starts hidden at half size, the same state a released camera drag returns it to.
     */
    public final void setScaleView(DragListener dragImageView)
    {
        scaleView = dragImageView;
        scaleView.setScaleX(0.5F);
        scaleView.setScaleY(0.5F);
        scaleView.setAlpha(0);
    }

    /**
     * Starts transparent; a camera press fades it in.
     */
    public final void setFadeView(DragListener dragImageView)
    {
        fadeView = dragImageView;
        fadeView.setAlpha(0);
    }

    /**
     * Starts transparent; a camera press fades it in while growing it to full scale.
     */
    public final void setZoomView(DragListener dragImageView)
    {
        zoomView = dragImageView;
        zoomView.setAlpha(0);
    }

    public final void setListener(IndexListener indexListener)
    {
        listener = indexListener;
    }

    public final void addListener(ParticleLayout particleLayer)
    {
        listeners.add(particleLayer);
    }

    /**
     * Clears the flag that MSG_SOUND checks and removes any pending repeat, which ends the loop.
     */
    private void stopMoveSound()
    {
        soundPlaying = false;
        handler.removeMessages(2);
    }
}
