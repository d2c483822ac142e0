package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;

/**
 * The cursor a user drags onto a target (theme tag Cursor). A press starts the drag on the layer
 * it is attached to; the layer then moves it and tells it when it enters or leaves a target and
 * where it was released.
 */
public class ButtonWidget extends DragListener implements LockStateListener {
    /**
     * Action and tag of the cursor being dragged, null when none is; targets and texts whose
     * action differs hide themselves during the drag.
     */
    public static String SideMenuLabels;
    public static String currentCursor;

    public LockerConfig.RestrictedAreaElement element;
    /**
     * Set by the card layer while the card is lifted flat.
     */
    public boolean lifted;
    protected int soundId;
    protected final TouchEffect effect = new TouchEffect();
    private ItemChangeListener dragLayer;
    private Animation enterTargetAnimation;
    private Animation exitTargetAnimation;
    private Animation triggerAnimation;

    public ButtonWidget(Context context, LockerConfig.RestrictedAreaElement element, Resources resources, String packageName) {
        super(context, element, resources, packageName);
        this.element = element;
        setClickable(true);
        if (!TextUtils.isEmpty(element.sound)) {
            soundId = ThemeHelper.getRawResourceId(resources, packageName, element.sound);
            if (soundId > 0) {
                SoundPlayer.loadSound(packageName, soundId);
            }
        }
        enterTargetAnimation = loadAnimation(element.onEnterTargetAnim);
        exitTargetAnimation = loadAnimation(element.onExitTargetAnim);
        triggerAnimation = loadAnimation(element.onTriggerAnim);
    }

    private Animation loadAnimation(String name) {
        return TextUtils.isEmpty(name) ? null : ThemeHelper.loadAnimationFromPackage(context, resources, packageName, name);
    }

    public void setDragLayer(ItemChangeListener layer) {
        this.dragLayer = layer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (pressedDrawable != null) {
            setImageDrawable(pressedDrawable);
        }
        if (soundId > 0) {
            SoundPlayer.playSound(soundId);
        }
        effect.start(this, x, y);
        SideMenuLabels = element.action;
        currentCursor = element.tag;
        if (dragLayer != null) {
            dragLayer.onItemChanged(this, x, y);
        }
        return true;
    }

    private void play(Animation animation) {
        if (animation != null) {
            startAnimation(animation);
        }
    }

    /**
     * true: released on a target; false: released elsewhere or cancelled, back to rest.
     */
    @Override
    public void setLocked(boolean locked) {
        SideMenuLabels = null;
        currentCursor = null;
        if (locked) {
            play(triggerAnimation);
            return;
        }
        if (normalDrawable != null) {
            setImageDrawable(normalDrawable);
        }
        setVisibility(View.VISIBLE);
        play(idleAnimation);
    }

    /**
     * The cursor entered a target.
     */
    @Override
    public void show() {
        play(enterTargetAnimation);
    }

    /**
     * The cursor left a target.
     */
    @Override
    public void hide() {
        play(exitTargetAnimation);
    }

    /**
     * The press effect: plays the cursor's down animation on the pressed view.
     */
    protected final class TouchEffect {
        public void start(View v, int x, int y) {
            if (pressAnimation != null) {
                v.startAnimation(pressAnimation);
            }
        }
    }
}
