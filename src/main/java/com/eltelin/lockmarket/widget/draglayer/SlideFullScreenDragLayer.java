/*
 * Handles a drag in any direction across the layer. The straight-line distance from the press
 * point rotates leftImage and plays a randomly chosen move sound at most every 200 ms. Once it
 * reaches half the screen width, the layer vibrates, plays the up sound and reports index 0 to the
 * callback. onAttachedToWindow loads the theme's idle animations and its down, up and m1–m6 sounds
 * for the touch handler. A press swaps in the pressed background and notifies drag listeners;
 * release or cancel restores the background, restarts the idle animation and notifies them again.
 * A release close to the press point also counts as a click.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ClickListener;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;
import java.util.List;

public final class SlideFullScreenDragLayer extends BaseDragLayer {
    private final String TAG = "SildeFullScreenDragLayer";
    public float pivotX = 0.0F;
    public float pivotY = 0.0F;
    public ImageView leftImage;
    public ImageView rightImage;
    /**
     * Time the last move sound started, used to keep move sounds at least 200 ms apart.
     */
    long lastSoundTime;
    private IndexListener callback = null;
    private float triggerDistance = 0.0F;
    private Animation bigAnimation;
    private Animation smallAnimation;
    private float downX;
    private float downY;
    /**
     * Set at the first trigger, so the callback fires at most once per instance.
     */
    private boolean triggered = false;
    /**
     * Holds only the m1–m6 sounds the theme provides, so it may have fewer than soundCount ids or
     * none.
     */
    private List<Integer> soundIds;
    private int soundCount = 6;
    /**
     * Id of the sound most recently started, passed to stopStream on the next move.
     */
    private int lastSoundId = 0;
    private int downSoundId = 0;
    private int upSoundId = 0;
    private List<DragListener> listeners = new ArrayList();
    private ClickListener clickListener = null;

    public SlideFullScreenDragLayer(Context c) {
        super(c);
        this.context = c;
        // Half the screen width: on a 1080-pixel screen the drag must reach 540 pixels.
        this.triggerDistance = ((float) ThemeHelper.getPixelWidth()) / 2.0F;
        // The pivot scales the point 235,235 from a 720x1280 layout using integer division; on a
        // 1080x1920 screen both coordinates come to 352.
        this.pivotX = (float) ((ThemeHelper.getPixelWidth() * 235) / 720);
        this.pivotY = (float) ((ThemeHelper.getPixelHeight() * 235) / 1280);
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both animations come from the theme package; when one is missing, its image is left
        // still.
        this.bigAnimation = ThemeHelper.loadAnimationFromPackage(this.context, this.resources, super.resourcePackage, "big_anim");
        this.smallAnimation = ThemeHelper.loadAnimationFromPackage(this.context, this.resources, super.resourcePackage, "small_anim");
        // A linear interpolator keeps the idle animations at constant speed.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        if (this.leftImage != null && this.bigAnimation != null) {
            this.bigAnimation.setInterpolator(linearInterpolator);
            this.leftImage.startAnimation(this.bigAnimation);
        }
        if (!(this.rightImage == null || this.smallAnimation == null)) {
            this.smallAnimation.setInterpolator(linearInterpolator);
            this.rightImage.startAnimation(this.smallAnimation);
        }
        // A sound id of 0 or less means the theme lacks that sound, so it is neither loaded nor
        // played.
        this.downSoundId = ThemeHelper.getRawResourceId(this.resources, super.resourcePackage, "down");
        this.upSoundId = ThemeHelper.getRawResourceId(this.resources, super.resourcePackage, "up");
        if (this.downSoundId > 0) {
            SoundPlayer.loadSound(super.resourcePackage, this.downSoundId);
        }
        if (this.upSoundId > 0) {
            SoundPlayer.loadSound(super.resourcePackage, this.upSoundId);
        }
        this.soundIds = new ArrayList();
        for (int i = 0; i < this.soundCount; i++) {
            int moveId = ThemeHelper.getRawResourceId(this.resources, super.resourcePackage, "m" + (i + 1));
            if (moveId > 0) {
                SoundPlayer.loadSound(super.resourcePackage, moveId);
                this.soundIds.add(Integer.valueOf(moveId));
            }
        }
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        // While dragging, every event is kept from the children and routed to onTouchEvent.
        if (this.dragging || super.onInterceptTouchEvent(ev)) {
            isIntercept = true;
        }
        return isIntercept;
    }

    public final boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int intX = x;
        int intY = y;
        int csize = getChildCount();
        // Every event, including down and up, pulls ParticleLayout2 children toward the finger.
        for (int i = 0; i < csize; i++) {
            View v = getChildAt(i);
            if (v != null && (v instanceof ParticleLayout2)) {
                ((ParticleLayout2) v).attractParticles(intX, intY);
            }
        }
        // Action codes: 0 down, 1 up, 2 move, 3 cancel.
        switch (ev.getAction()) {
            case 0:
                this.downX = (float) x;
                this.downY = (float) y;
                // Setting dragging makes onInterceptTouchEvent keep the rest of the gesture on
                // this layer.
                ThemeHelper.selectedIndex = 1;
                this.dragging = true;
                if (this.pressedBackground != null) {
                    setBackgroundDrawable(this.pressedBackground);
                }
                if (this.downSoundId > 0) {
                    SoundPlayer.playSound(this.downSoundId);
                    this.lastSoundId = this.downSoundId;
                }
                if (this.listeners != null) {
                    for (DragListener dragListener : this.listeners) {
                        dragListener.onDragStart();
                    }
                    break;
                }
                break;
            case 1:
                resolveBackground();
                // A release within 10 pixels of the press on both axes also counts as a click,
                // after the drag has been ended.
                if (Math.abs(x - this.downX) < 10.0F && Math.abs(y - this.downY) < 10.0F && this.clickListener != null) {
                    this.clickListener.onClick();
                    this.clickListener.onClickFinished();
                }
                break;
            case 2:
                x = (int) ev.getX();
                y = (int) ev.getY();
                csize = getChildCount();
                for (int i = 0; i < csize; i++) {
                    View v = getChildAt(i);
                    if (v != null && (v instanceof ParticleLayout2)) {
                        ParticleLayout2 pv = (ParticleLayout2) v;
                        if (pv.getMode() == 2) {
                            pv.emitParticles(x, y);
                        }
                    }
                }
                // Distance is measured from the press point in any direction: offsets 30 and 40
                // give 50 pixels, which rotates leftImage by 125 degrees.
                float offsetX = Math.abs(x - this.downX);
                float offsetY = Math.abs(y - this.downY);
                double pow1 = Math.pow(offsetX, 2.0d);
                double distance = Math.sqrt(Math.pow(offsetY, 2.0d) + pow1);
                // Clearing the idle animation lets the rotation set below show.
                if (this.leftImage != null) {
                    this.leftImage.clearAnimation();
                    float degrees = 2.5f * (float) distance;
                    // Above API 11 the view's own pivot and rotation are set; older versions get a
                    // RotateAnimation from 0 with fillAfter, which keeps the end angle.
                    if (Build.VERSION.SDK_INT > 11) {
                        this.leftImage.setPivotX(this.pivotX);
                        this.leftImage.setPivotY(this.pivotY);
                        this.leftImage.setRotation(degrees);
                    } else {
                        RotateAnimation rAnimation = new RotateAnimation(0.0f, degrees, this.pivotX, this.pivotY);
                        rAnimation.setFillAfter(true);
                        this.leftImage.startAnimation(rAnimation);
                    }
                }
                // stopStream is called with the last sound's id on every move, before a new sound
                // may start.
                if (this.lastSoundId > 0) {
                    SoundPlayer.stopStream(this.lastSoundId);
                }
                // Move sounds begin once the finger is 30 pixels away. The random index floors
                // Math.random() times the list size, giving 0 to size-1.
                if (distance >= 30.0d) {
                    long now = System.currentTimeMillis();
                    if (now - this.lastSoundTime >= 200 && this.soundIds != null && this.soundIds.size() > 0) {
                        int randPos = (int) (Math.random() * ((double) this.soundIds.size()));
                        SoundPlayer.playSoundAndGetId(this.soundIds.get(randPos).intValue());
                        this.lastSoundId = this.soundIds.get(randPos).intValue();
                        this.lastSoundTime = now;
                    }
                }
                // Crossing triggerDistance stops the move sound, plays the up sound and unlocks;
                // triggered stops this from repeating on later moves.
                if (distance >= this.triggerDistance && !this.triggered) {
                    AppUtils.vibrate2(this.context, 100L);
                    if (this.lastSoundId > 0) {
                        SoundPlayer.stopStream(this.lastSoundId);
                    }
                    if (this.upSoundId > 0) {
                        SoundPlayer.playSound(this.upSoundId);
                    }
                    this.callback.onIndexChanged(0);
                    this.triggered = true;
                    break;
                }
                break;
            case 3:
                resolveBackground();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void resolveBackground() {
        // Run on both release and cancel: clears the global selection and dragging flag, restores
        // the normal background, restarts the idle animation, plays the up sound and tells
        // listeners the drag ended.
        ThemeHelper.selectedIndex = 0;
        this.dragging = false;
        setBackgroundDrawable(this.background);
        if (!(this.leftImage == null || this.bigAnimation == null)) {
            this.leftImage.startAnimation(this.bigAnimation);
        }
        if (this.upSoundId > 0) {
            SoundPlayer.playSound(this.upSoundId);
        }
        if (this.listeners != null) {
            for (DragListener dragListener : this.listeners) {
                dragListener.onDragEnd();
            }
        }
    }

    public final void setCallback(IndexListener val) {
        this.callback = val;
    }

    @Override
    public final void addDragListener(DragListener listener) {
        // Listeners get onDragStart on each press and onDragEnd on each release or cancel.
        this.listeners.add(listener);
    }

    public final void setClickListener(ClickListener listener) {
        // Without a click listener, short taps only end the drag.
        this.clickListener = listener;
    }
}
