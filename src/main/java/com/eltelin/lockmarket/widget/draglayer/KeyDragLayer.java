/*
 * Turns a row of themed key views into an unlock gesture. On press it records each key's hit
 * rectangle; as the finger moves it tracks the key underneath and, each time a different key is
 * entered, plays that key's sound and animation and vibrates. On release it reports index 0 to the
 * callback. When keyLimit is 5 this needs at least five key entries. Otherwise the press must
 * start left of the first key and end at or past key number keyLimit. resolveBackground must run
 * before touches, because updateKeyState reads a sound id for each key index.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ParticleLayout2;

import java.util.ArrayList;

public final class KeyDragLayer extends BaseDragLayer implements ItemChangeListener {
    private IndexListener callback = null;
    private int downX = -1;
    /**
     * Number of times the finger entered a different key during the current gesture; reset on
     * release or cancel.
     */
    private int pressCount = 0;
    public ArrayList<DragListener> keyViews = new ArrayList();
    /**
     * Rebuilt on each press from the non-null keys, so its indexes match keyViews only when no
     * entry is null.
     */
    private ArrayList<Rect> hitRects = new ArrayList();
    public ArrayList<Animation> keyAnimations = new ArrayList();
    /**
     * With 5, unlocking counts key entries; with any other value it is the index of the key whose
     * left edge the release must reach.
     */
    public int keyLimit = 3;
    /**
     * Index of the key under the finger, or -1 when the finger is outside the row.
     */
    private int pressedKey = -1;
    private Drawable pressedDrawable = null;
    private Drawable normalDrawable = null;
    /**
     * Position of the keymix sound in soundIds, or -1 when the theme has none.
     */
    private int keymixIndex = -1;
    private Resources themeResources;
    private int touchX;
    private int touchY;
    private String resPackage;
    private int animCount = 10;
    private ArrayList<Integer> soundIds = new ArrayList();

    public KeyDragLayer(Context context, Resources r, String packageName) {
        super(context);
        this.context = context;
        this.themeResources = r;
        this.resPackage = packageName;
        this.pressedDrawable = ThemeHelper.getDrawableByName(r, packageName, "key_press");
        this.normalDrawable = ThemeHelper.getDrawableByName(r, packageName, "key_normal");
    }

    public final void resolveBackground() {
        // Loads a sound for each key by its name, then the optional "keymix" sound
        int i;
        for (i = 0; i < this.keyViews.size(); i++) {
            DragListener key = this.keyViews.get(i);
            // Each key's config tag names its raw sound. Ids of 0 or less are stored too, so
            // soundIds stays aligned with keyViews and playback skips them.
            int id = ThemeHelper.getRawResourceId(this.themeResources, this.resPackage, key.config.tag);
            this.soundIds.add(i, Integer.valueOf(id));
            if (id > 0) {
                SoundPlayer.loadSound(super.resourcePackage, id);
            }
        }
        int kmId = ThemeHelper.getRawResourceId(this.themeResources, this.resPackage, "keymix");
        if (kmId > 0) {
            // Stored right after the key sounds: with four keys, key sounds sit at 0–3 and keymix
            // at 4.
            this.keymixIndex = i;
            this.soundIds.add(this.keymixIndex, Integer.valueOf(kmId));
            SoundPlayer.loadSound(super.resourcePackage, kmId);
        }
    }

    /**
     * Tries key_anim_0 to key_anim_9. Missing names leave a null entry, so each position matches
     * its key index.
     */
    public final void loadAnimations() {
        for (int i = 0; i < this.animCount; i++) {
            Animation a = ThemeHelper.loadAnimationFromPackage(this.context, this.themeResources, this.resPackage, new StringBuilder("key_anim_").append(i).toString());
            if (a != null) {
                this.keyAnimations.add(a);
            } else {
                this.keyAnimations.add(null);
            }
        }
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void setCallback(IndexListener val) {
        this.callback = val;
    }

    public final boolean onTouchEvent(MotionEvent ev) {
        this.touchX = (int) ev.getX();
        this.touchY = (int) ev.getY();
        //首先处理粒子效果
        if (pressedKey != -1 || this.keyLimit != 5) {
            int x = touchX;
            int y = touchY;
            int csize = getChildCount();
            for (int i = 0; i < csize; i++) {
                View v = getChildAt(i);
                if (v != null && (v instanceof ParticleLayout2)) {
                    ParticleLayout2 pv = (ParticleLayout2) v;
                    if (pv.getMode() == 2) {
                        pv.emitParticles(x, y);
                    }
                }
            }
        }

        // Action codes: 0 down, 1 up, 2 move, 3 cancel.
        switch (ev.getAction()) {
            case 0:
                // Key bounds are re-read on each press, so layout changes between gestures are
                // picked up.
                this.hitRects.clear();
                for (int i2 = 0; i2 < this.keyViews.size(); i2++) {
                    if (this.keyViews.get(i2) != null) {
                        Rect r = new Rect();
                        if (this.keyViews.get(i2) != null) {
                            this.keyViews.get(i2).getHitRect(r);
                            this.hitRects.add(r);
                        }
                    }
                }
                this.downX = touchX;
                updateKeyState(touchX, (int) ev.getY());
                // Marks the layer as dragging on press and notifies the drag callbacks with no
                // item.
                beginDrag(null);
                break;
            case 1:
                resetKeys();
                if (this.keyLimit == 5) {
                    // Entries, not distinct keys, are counted: sliding across keys 0 to 4 gives
                    // five, and so does moving back and forth between two keys five times.
                    if (this.pressCount >= this.keyLimit) {
                        this.callback.onIndexChanged(0);
                        if (this.keymixIndex > 0 && this.soundIds.get(this.keymixIndex).intValue() > 0) {
                            SoundPlayer.playSound(this.soundIds.get(this.keymixIndex).intValue());
                        }
                    }
                } else if (this.downX != -1 && this.downX < this.hitRects.get(0).left && touchX >= this.hitRects.get(this.keyLimit).left) {
                    if (this.keymixIndex > 0 && this.soundIds.get(this.keymixIndex).intValue() > 0) {
                        SoundPlayer.playSound(this.soundIds.get(this.keymixIndex).intValue());
                    }
                    this.callback.onIndexChanged(0);
                }
                // There is no break here: execution falls into the cancel branch, so both up and
                // cancel reset the state and call endDrag.
                this.pressedKey = -1;
                this.downX = -1;
                this.pressCount = 0;
            case 3:
                this.pressedKey = -1;
                this.downX = -1;
                this.pressCount = 0;
                endDrag();
                break;
            case 2:
                updateKeyState(touchX, (int) ev.getY());
                break;
        }
        super.onTouchEvent(ev);
        // Always consumes the event so the layer keeps receiving the rest of the gesture.
        return true;
    }

    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private void beginDrag(LockStateListener l) {
        // Sets the global selection and the dragging flag, then passes the item, null for a raw
        // press, to every registered drag callback.
        ThemeHelper.selectedIndex = 1;
        dragging = true;
        for (ItemChangeListener.SelectionListener listener : this.dragCallbacks) {
            listener.onSelect(l);
        }
    }

    @Override
    public final void onItemChanged(LockStateListener l, int screenIndex0, int itemIndex1) {
        // An item change reported from elsewhere starts a drag for that item; the screen and item
        // indexes are ignored.
        beginDrag(l);
    }

    private int updateKeyState(int x, int y) {
        int i = 0;
        // Stops at the first rectangle that contains the point. If none does, pressedKey is
        // cleared only when x lies left of the first key or right of the last, so in a gap between
        // keys the previous key stays pressed.
        for (int i2 = 0; i2 < this.hitRects.size(); i2++) {
            if (this.hitRects.get(i2).contains(x, y)) {
                // Sound, animation, vibration and the count happen only on entering a different
                // key, not on every move inside the same one.
                if (this.pressedKey != i2) {
                    this.pressCount++;
                    if (this.soundIds.get(i2).intValue() > 0) {
                        SoundPlayer.playSound(this.soundIds.get(i2).intValue());
                    }
                    if (i2 < this.keyAnimations.size() && this.keyAnimations.get(i2) != null) {
                        this.keyViews.get(i2).startAnimation(this.keyAnimations.get(i2));
                    }
                    AppUtils.vibrate2(this.context, 100L);
                }
                this.pressedKey = i2;
                break;
            } else if (x < this.hitRects.get(0).left || x > this.hitRects.get(this.hitRects.size() - 1).right) {
                this.pressedKey = -1;
            }
        }
        int pressed = this.pressedKey;
        // Repaints every key, giving the pressed one pressedDrawable and the rest normalDrawable;
        // skipped when the theme supplies neither.
        if (this.normalDrawable != null || this.pressedDrawable != null) {
            while (i < this.keyViews.size()) {
                if (pressed == i) {
                    this.keyViews.get(i).setImageDrawable(this.pressedDrawable);
                } else {
                    this.keyViews.get(i).setImageDrawable(this.normalDrawable);
                }
                i++;
            }
        }
        return this.pressedKey;
    }

    private void resetKeys() {
        // On release every key returns to its normal image, if the theme has one.
        if (this.normalDrawable != null) {
            for (int i = 0; i < this.keyViews.size(); i++) {
                this.keyViews.get(i).setImageDrawable(this.normalDrawable);
            }
        }
    }
}
