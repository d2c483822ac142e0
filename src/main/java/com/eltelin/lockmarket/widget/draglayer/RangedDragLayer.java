/*
 * Moves a dragged lock button across the layer with the finger, holding it to a straight track of
 * set length and angle from where the drag began, and tracks which drop target lies under it.
 * onItemChanged starts a drag: it may swap in a random numbered background, records the button's
 * starting margins and grab offsets, and notifies callbacks and listeners. onTouchEvent then moves
 * the button through its RelativeLayout margins, may draw a mask strip over the drag view's
 * bitmap, and starts or stops targets as the button enters or leaves them. UP drops and CANCEL
 * aborts; both end in endDrag, which puts the button back at the recorded margins.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.config.LockerConfig.StateImageElement;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;

import java.util.ArrayList;
import java.util.List;

/**
 * DragLayer用于显示锁屏按钮及背景层、处理拖动换背景功能
 */
public final class RangedDragLayer extends BaseDragLayer implements ItemChangeListener {

    /**
     * Out-array handed to findDropTarget on each lookup, kept as a field so no array is allocated
     * per event.
     */
    private final int[] location = new int[2];

    /**
     * Horizontal grab point inside the button, set by onItemChanged; if it is zero or less,
     * onTouchEvent uses half the button width instead.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Bitmap of dragView's normal drawable, taken on the first masked move and kept after that as
     * the image the mask is applied to.
     */
    public Bitmap sourceBitmap;

    /**
     * 背景上一层
     */
    public Bitmap backgroundBitmap3;

    /**
     * When false, moves write margins but do not request a layout; it is cleared while an
     * attach-style button sits over a target and set again on cancel or on leaving a target.
     */
    private boolean layoutEnabled = true;

    /**
     * Element of the dragged ButtonWidget, read again on every move; its range, angle, sound and
     * isAttach drive clamping, sound reports and snapping.
     */
    private RestrictedAreaElement dragInfo = null;

    /**
     * Its config.mask and normalDrawable drive the mask effect, and onTouchEvent reads it on every
     * move, so it must be set before a drag starts.
     */
    public DragListener dragView = null;

    /**
     * Index the random background pick in onItemChanged must not return; nothing in this class
     * changes it from -1, so every index qualifies.
     */
    private int excludedIndex = -1;

    /**
     * Receives every touch position, clamped positions with a sound, and the start and end
     * messages of each drag.
     */
    private List<DragListener> dragListeners4 = new ArrayList<DragListener>();

    /**
     * Mask element, taken from dragView.config.mask on the first masked move if not already set.
     */
    public StateImageElement backgroundInfo;

    /**
     * Keeps the context in the inherited field; onDetachedFromWindow clears it again.
     */
    public RangedDragLayer(final Context context) {
        super(context);
        this.context = context;

    }

    /**
     * While a drag runs, every event is intercepted so moves reach onTouchEvent instead of child
     * views; otherwise the base class decides.
     */
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        final boolean forward = dragging || super.onInterceptTouchEvent(ev);
        final String tag = "draglayer onInterceptTouch:" + forward;
        return forward;
    }

    /**
     * A target found at (x, y) gets onDrop and the source is locked; with no target the source is
     * unlocked. endDrag runs in both cases and returns the button to its start.
     */
    private void dropAt(final int x, final int y) {
        final Playable target = findDropTarget(x, y, location);
        if (target != null) {
            target.onDrop();
            dragSource.setLocked(true);
        } else {
            dragSource.setLocked(false);
        }

        endDrag();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        // These raw finger values are overwritten below with the button's clamped center, so
        // target lookups follow the button, not the finger.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();

        if (dragListeners4 != null) {
            for (final DragListener dragListener : dragListeners4) {
                dragListener.onTouchMoved(touchX, touchY);
            }
        }
        if (dragging) {
            if (dragSource != null) {

                final View lockerActionView = (View) dragSource;
                // With no grab offsets the finger holds the button's center; e.g. a 120x80 button
                // gives offsets 60 and 40.
                if (offsetX <= 0) {
                    offsetX = lockerActionView.getWidth() / 2;
                }
                if (offsetY <= 0) {
                    offsetY = lockerActionView.getHeight() / 2;
                }

                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockerActionView
                        .getLayoutParams();
                if (params != null) {

                    // Margins that put the grab point under the finger; e.g. touch (300, 500) with
                    // offsets (60, 40) gives left 240, top 460.
                    int left = touchX - offsetX;
                    int top = touchY - offsetY;
                    if (lockerActionView instanceof ButtonWidget) {
                        dragInfo = ((ButtonWidget) lockerActionView).element;
                        if (dragInfo != null && !TextUtils.isEmpty(dragInfo.range)) {
                            // Range is converted from dp to pixels; zero or less skips clamping,
                            // and the button follows the finger freely.
                            final int range = ThemeHelper.parseDpToPx(getContext(), dragInfo.range);
                            if (range > 0) {
                                final int originLeft = originalLeft;
                                final int originTop = originalTop;
                                // Track end relative to the start, with the angle in degrees; ry
                                // is subtracted from top because screen y grows downward. E.g.
                                // range 200 at angle 0 gives rx 200, ry 0; at 90, cos is about
                                // 6e-17, so rx truncates to 0 and ry is 200.
                                final int rx = (int) (range * Math.cos(dragInfo.angle * Math.PI / 180));
                                final int ry = (int) (range * Math.sin(dragInfo.angle * Math.PI / 180));

                                final String rangeTag = "----------rangeX:=" + rx + "  rangeY:=" + ry;
                                // Track to the right: past the end snaps to the end, left of the
                                // start snaps to the start. E.g. originLeft 100, rx 200: left 350
                                // becomes 300 and left 50 becomes 100.
                                if (rx > 0) {// 横向拖动
                                    if (left - originLeft > rx) { // 向右范围内移动,向右不能移出范围
                                        left = originLeft + rx;
                                        top = originTop - ry;
                                    } else if (left - originLeft < 0) {
                                        left = originLeft;
                                        top = originTop;
                                    } else {
                                        // Between the ends, top follows the track line; at angle 0
                                        // tan is 0, so top stays originTop and vertical finger
                                        // motion is ignored.
                                        top = (int) (originTop - (left - originLeft)
                                                * Math.tan(dragInfo.angle * Math.PI / 180));
                                    }

                                } else if (rx < 0) { // 横向拖动，向左
                                    // Mirror of the rightward case: rx is negative, so going past
                                    // the end means the offset is below rx.
                                    if (left - originLeft < rx) {// 向左范围内移动,向左不能移出范围
                                        left = originLeft + rx;
                                        top = originTop - ry;
                                    } else if (left - originLeft > 0) {
                                        left = originLeft;
                                        top = originTop;
                                    } else {
                                        top = (int) (originTop - (left - originLeft)
                                                * Math.tan(dragInfo.angle * Math.PI / 180));
                                    }

                                } else { // rx=0 纵向拖动，横向保持原位
                                    // Vertical track: left is pinned to the start, and top is held
                                    // between originTop and originTop - ry.
                                    left = originLeft;

                                    // Upward track, e.g. originTop 500, ry 200: top 250 becomes
                                    // 300 and top 600 becomes 500.
                                    if (ry > 0) {// 向上 不能超出边界
                                        if (originTop - top > ry) {
                                            top = originTop - ry;
                                        } else if (originTop - top < 0) {
                                            top = originTop;
                                        }
                                    } else { // 向下，不能超出边界
                                        // Downward track with negative ry, e.g. originTop 500, ry
                                        // -200: top 800 becomes 700 and top 400 becomes 500.
                                        if (originTop - top < ry) {
                                            top = originTop - ry;
                                        } else if (originTop - top > 0) {
                                            top = originTop;
                                        }
                                    }

                                }

                            }
                        }

                        // Each listener gets the clamped grab point (margin plus offset) with the
                        // sound, only when the element has one.
                        for (final DragListener dragListener : dragListeners4) {
                            if (dragInfo.sound != null) {
                                dragListener.onDragMove(offsetX + left, offsetY + top, dragInfo.sound);
                            }
                        }

                        // The new margins take effect at the next layout; touchX and touchY become
                        // the button's center, which drives the target lookup and drop below.
                        params.leftMargin = left;
                        params.topMargin = top;
                        touchX = params.leftMargin + lockerActionView.getWidth() / 2;
                        touchY = params.topMargin + lockerActionView.getHeight() / 2;

                    }

                    // 滑动效果
                    if (dragView.config.mask != null) {
                        // 启用层背景
                        if (backgroundInfo == null) {
                            // The mask element and its bitmap are resolved once and reused for the
                            // rest of the drag and later drags.
                            backgroundInfo = dragView.config.mask;
                        }
                        if (backgroundBitmap3 == null) {
                            if (backgroundInfo != null) {
                                backgroundBitmap3 = ThemeHelper.getBitmapFromDrawable(resources,
                                        resourcePackage, backgroundInfo.src);
                            }
                        }
                        // 第一次获取完一直使用
                        if (sourceBitmap == null) {
                            // Requires normalDrawable to be a BitmapDrawable.
                            sourceBitmap = ((BitmapDrawable) dragView.normalDrawable).getBitmap();
                        }
                        final String tag = "y--"
                                + (backgroundBitmap3.getHeight() - top - offsetY + ThemeHelper.pendingIndex);
                        // The strip height equals top, capped at the mask height, and is cut from
                        // the bottom of the mask; e.g. mask 400 tall and top 150 takes rows 250 to
                        // 399.
                        if (top > 0) {
                            // 加载指定区域的背景层
                            final int cropHeight = Math.min(top, backgroundBitmap3.getHeight());
                            final Bitmap bitmap3 = Bitmap.createBitmap(backgroundBitmap3, 0,
                                    backgroundBitmap3.getHeight() - cropHeight, backgroundBitmap3.getWidth(), cropHeight);
                            // 以背景层作为遮罩合成源图
                            final Bitmap composed = Bitmap.createBitmap(sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            // The source is drawn first, then the strip with DST_IN, so where the
                            // strip is drawn the source keeps only as much alpha as the strip has.
                            final Canvas canvas = new Canvas(composed);
                            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                            canvas.drawBitmap(bitmap3, 0.0F, 0.0F, paint);
                            paint.setXfermode(null);
                            // A new composed bitmap is built and set on every move with a positive
                            // top.
                            dragView.setImageBitmap(composed);

                        }

                    }
                    // Skipped while an attach-style button is snapped to a target, so moves do not
                    // ask to relayout it.
                    if (layoutEnabled) {
                        requestLayout();
                    }
                }

                // Cancel stops the current target, re-enables layout and unlocks the source, then
                // ends the drag with no drop.
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopDropTarget();
                    layoutEnabled = true;
                    if (dragSource != null) {
                        dragSource.setLocked(false);
                    }
                    endDrag();

                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Drops at the button's clamped center computed above.
                    dropAt(touchX, touchY);
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

                    // Comparing the target under the button with the previous one (dropTarget)
                    // fires start and stop only on changes.
                    final int x = touchX;
                    final int y = touchY;
                    final View leftTop = (View) dragSource;
                    final Playable target = findDropTarget(x, y, location);

                    // Leaving every target: the old one stops and the source is hidden.
                    if (target == null && dropTarget != null) {
                        dropTarget.stop();
                        dragSource.hide();// 隐藏LockerView
                        if (dragInfo != null && dragInfo.isAttach) {
                            layoutEnabled = true;
                        }
                    } else if (dropTarget == null && target != null) {
                        // Entering a target from none: it starts, the source is shown, and an
                        // attach-style button is centered on a DragActionView target.
                        target.start();
                        dragSource.show();// 显示LockerView
                        if (dragInfo != null && dragInfo.isAttach) {
                            layoutEnabled = false;
                            if (target instanceof DragActionView) {
                                final DragActionView targetView = (DragActionView) target;
                                final int[] coord = new int[2];
                                targetView.getLocationOnScreen(coord);
                                final int[] origin = new int[2];
                                getLocationOnScreen(origin);
                                final int width = targetView.getWidth();
                                final int height = targetView.getHeight();
                                final RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) leftTop
                                        .getLayoutParams();
                                // Margin = target screen x - layer screen x + half target width -
                                // half button width; e.g. 500 - 0 + 50 - 30 = 520.
                                targetParams.leftMargin = coord[0] - origin[0] + width / 2 - leftTop.getWidth() / 2;
                                targetParams.topMargin = coord[1] - origin[1] + height / 2 - leftTop.getHeight() / 2;
                                requestLayout();
                            }
                        }
                    } else if (dropTarget != null && target != null && dropTarget == target) {
                        // Still over the same target: layout stays disabled so the snapped button
                        // is not moved.
                        if (dragInfo != null && dragInfo.isAttach) {
                            layoutEnabled = false;
                        }
                    } else if (dropTarget != null && target != null) {
                        // Moving straight from one target to another stops the old one and starts
                        // the new one.
                        dropTarget.stop();
                        target.start();
                        dragSource.show();// 显示LockerView
                        if (dragInfo != null && dragInfo.isAttach) {
                            layoutEnabled = false;
                        }
                    }

                    // Remembered for the next MOVE; null once no target is under the button.
                    dropTarget = target;

                }
            }

        }
        return super.onTouchEvent(ev);
    }

    @Override
    public final void onItemChanged(final LockStateListener dragSource, final int offsetX, final int offsetY) {
        // Picks a random index in [0, count) other than excludedIndex and loads the drawable named
        // src_index; e.g. count "5" gives 0 to 4, such as "src_3". A count that is not a number
        // makes parseInt throw.
        if (config.count != null) {
            // 更换背景后，更新背景
            final int max = Integer.parseInt(config.count);
            int randomLevel;
            do {
                final double ran = Math.random();
                randomLevel = (int) (ran * max);

            } while (randomLevel == excludedIndex);

            final Drawable newDrawable = ThemeHelper.getDrawableByName(resources, resourcePackage,
                    String.valueOf(config.src) + "_" + randomLevel);
            // When no drawable has that name, the background is left unchanged.
            if (newDrawable != null) {
                applyBackground(newDrawable);
            }
        }
        // Set to 1 during a drag and back to 0 in endDrag.
        ThemeHelper.selectedIndex = 1;
        for (final SelectionListener dragCallback : dragCallbacks) {
            dragCallback.onSelect(dragSource);
        }

        // From here on onInterceptTouchEvent takes every event.
        dragging = true;
        this.dragSource = dragSource;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) dragSource)
                .getLayoutParams();
        if (params != null) {
            // Range clamping measures from these start margins, and endDrag restores them.
            originalLeft = params.leftMargin;
            originalTop = params.topMargin;
        }
        applyBackground(pressedBackground);

        if (dragListeners4 != null) {
            for (final DragListener dragListener : dragListeners4) {
                // Each listener's handler gets message 3001 at drag start; endDrag sends 3003.
                dragListener.handler.sendEmptyMessage(3001);
            }
        }

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Requires the drag source to be a ButtonWidget.
        final ButtonWidget button = ((ButtonWidget) dragSource);
        final RestrictedAreaElement info = button.element;
        // activeIndex and pendingIndex hold the element's x and y in pixels plus the grab offset;
        // e.g. 40 px and offsetX 30 give 70.
        int tempIndex = ThemeHelper.parseDpToPx(context, info.x);
        tempIndex += offsetX;
        ThemeHelper.activeIndex = tempIndex;
        int tempActiveIndex = ThemeHelper.parseDpToPx(context, info.y);
        tempActiveIndex += offsetY;
        ThemeHelper.pendingIndex = tempActiveIndex;

    }

    @Override
    public final void endDrag() {
        ThemeHelper.selectedIndex = 0;
        dragging = false;
        for (final SelectionListener dragCallback : dragCallbacks) {
            dragCallback.onFinish();
        }
        // The button goes back to its start margins whether it was dropped or cancelled.
        if (dragSource != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) dragSource)
                    .getLayoutParams();
            if (params != null) {
                params.leftMargin = originalLeft;
                params.topMargin = originalTop;
            }
            requestLayout();
        }
        // Cleared only after the restore above, which still needs it.
        dragSource = null;
        if (dragListeners4 != null) {
            for (final DragListener dragListener : dragListeners4) {
                dragListener.handler.sendEmptyMessage(3003);
            }
        }
    }

    @Override
    public final void addDragListener(final DragListener dragListener) {
        // No duplicate check: a listener added twice is notified twice.
        dragListeners4.add(dragListener);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The inherited context is dropped once the layer leaves the window.
        context = null;
    }
}
