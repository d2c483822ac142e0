/*
 * Draws the layer's children into a shared offscreen bitmap and, on a rightward horizontal drag,
 * replaces the registered overlay views with two page-curl panels whose progress follows the
 * finger. One panel shows that snapshot and the other shows the bitmap from loadSystemWallpaper.
 * onTouchEvent creates the panels lazily and maps drag distance to a 0–1 progress against a third
 * of the screen width. Past that range it reports index 0 to the callback; on release it animates
 * the panels back. resolveBackground and showPanels switch between overlays and panels, and
 * resetReady makes panel setup run once until the layer is resolved again.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.PageFlipView;

import java.util.ArrayList;
import java.util.List;

public final class BitmapDragLayer extends BaseDragLayer {
    /**
     * Static, so every instance shares one snapshot; the constructor allocates it at full screen
     * size, and dispatchDraw replaces it with one sized to the view whenever bitmapDirty is set.
     */
    public static Bitmap screenBitmap;
    Canvas canvas;
    Paint paint = new Paint();
    private PageFlipView rightPanel;
    private PageFlipView leftPanel;
    /**
     * Drag distance divided by dragRange; at most 1 while the finger is within range, and 0 or
     * less when it moved left.
     */
    private float dragProgress;
    private int lastX;
    private boolean callbackSent = false;
    private final int STATE_IDLE = 0;
    private final int STATE_SLIDING = 1;
    private final int STATE_DONE = 2;
    private final float REVEAL_RATIO = 0.5F;
    private final float HIDE_OFFSET = -0.4F;
    private final int ANIM_DURATION = 1200;
    private List<View> overlayViews = new ArrayList();
    private boolean initialized = false;
    private boolean draggedPastRange = false;
    /**
     * True while no panel setup has run; the first qualifying move clears it and only
     * resolveBackground sets it again.
     */
    private boolean resetReady = true;
    /**
     * Time of the last ACTION_UP, used to hold off panel setup for one second after a release.
     */
    private long lastTouchTime = 0L;
    private float dragRange;
    /**
     * Starts true so the first dispatchDraw allocates the bitmap at the view's laid-out size.
     */
    boolean bitmapDirty = true;
    private IndexListener callback = null;

    public BitmapDragLayer(Context context) {
        super(context);
        // A third of the screen width: on a 720-pixel screen dragRange is 240, so a 120-pixel drag
        // gives progress 0.5.
        this.dragRange = ((float) ThemeHelper.getPixelWidth()) / 3.0F;
        screenBitmap = Bitmap.createBitmap(ThemeHelper.getPixelWidth(), ThemeHelper.getPixelHeight(), Bitmap.Config.ARGB_8888);
        this.context = context;
        this.canvas = new Canvas(screenBitmap);
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the inherited dragging flag is set, every event is taken from the children and
        // routed to onTouchEvent.
        return this.dragging || super.onInterceptTouchEvent(ev);
    }

    public final boolean onTouchEvent(MotionEvent ev) {
        // Panels are built on the first touch because getWidth and getHeight only hold real sizes
        // after layout; the left panel is added last, so it draws above the right one.
        if (!this.initialized) {
            this.leftPanel = new PageFlipView(this.context, 8, 8);
            this.rightPanel = new PageFlipView(this.context, 10, 10);
            addView(this.rightPanel, new RelativeLayout.LayoutParams(getWidth(), getHeight()));
            addView(this.leftPanel, new RelativeLayout.LayoutParams(getWidth(), getHeight()));
            this.initialized = true;
        }
        int x = (int) ev.getX();
        // Action codes: 0 is ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE.
        switch (ev.getAction()) {
            case 0:
                // A press while the left panel reports state 1 stops both panels before the new
                // drag is measured from this point.
                if (this.leftPanel.getState() == 1) {
                    this.leftPanel.stopAnimation();
                    this.rightPanel.stopAnimation();
                }
                this.lastX = x;
                break;
            case 1:
                this.lastTouchTime = System.currentTimeMillis();
                if (!this.draggedPastRange) {
                    // A release with no rightward progress hides the panels and shows the overlays
                    // again.
                    if (this.dragProgress <= 0.0F) {
                        resolveBackground();
                        break;
                    }
                    this.leftPanel.setDrawMode(2);
                    this.leftPanel.setCurlEndY(this.dragProgress * 0.5F);
                    this.leftPanel.setCurlStartX(0.0F);
                    // Rollback time scales with progress: at 0.5 both panels animate for 600 ms,
                    // at full progress for 1200 ms.
                    this.leftPanel.startAnimation((int) (this.dragProgress * 1200.0F), this);
                    this.rightPanel.setCurlRadiusB((1.0F - this.dragProgress) * -0.4F);
                    this.rightPanel.setCurlEndX(-0.4F);
                    this.rightPanel.startAnimation((int) (this.dragProgress * 1200.0F), this);
                    break;
                }
                break;
            case 2:
                float offset = (float) (x - this.lastX);
                this.dragProgress = offset / this.dragRange;
                if (offset > 0.0F && offset <= this.dragRange) {
                    // Within a second of the last release the anchor follows the finger, so offset
                    // stays the per-event delta and setup does not run. After that, the first
                    // rightward move configures both panels and shows them.
                    if (System.currentTimeMillis() - this.lastTouchTime > 1000L) {
                        if (this.resetReady) {
                            // Makes the next draw render into a newly allocated bitmap instead of
                            // the one just handed to the left panel.
                            this.bitmapDirty = true;
                            String l = "************setBitmap: " + System.currentTimeMillis();
                            this.leftPanel.setBitmap(screenBitmap);
                            this.leftPanel.setCurlStartX(0.5F);
                            this.leftPanel.setCurlEndY(0.0F);
                            this.leftPanel.setDrawMode(1);
                            this.leftPanel.useLongDuration();
                            this.rightPanel.setBitmap(loadSystemWallpaper(this.context));
                            this.rightPanel.setDrawMode(0);
                            this.rightPanel.setCurlRadiusB(-0.4F);
                            this.rightPanel.setCurlEndX(0.0F);
                            this.rightPanel.useLongDuration();
                            showPanels();
                            this.resetReady = false;
                        }
                    } else {
                        this.lastX = x;
                    }
                    if (this.dragProgress > 1.0F) {
                        this.dragProgress = 1.0F;
                    }
                    this.leftPanel.setProgress(this.dragProgress * 1.0f);
                    this.rightPanel.setProgress(this.dragProgress * 1.0f);
                    this.draggedPastRange = false;
                    break;
                } else if (offset > this.dragRange) {
                    this.draggedPastRange = true;
                    if (!this.callbackSent) {
                        this.callback.onIndexChanged(0);
                        this.callbackSent = true;
                        break;
                    }
                } else if (this.dragProgress <= 0.0F) {
                    this.leftPanel.setProgress(0.0F);
                    this.rightPanel.setProgress(0.0F);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public final void resolveBackground() {
        // Shows every registered overlay, hides both panels and re-arms panel setup; the panels
        // must already exist, which the first touch ensures.
        for (View v : this.overlayViews) {
            v.setVisibility(View.VISIBLE);
        }
        this.leftPanel.setVisibility(View.GONE);
        this.rightPanel.setVisibility(View.GONE);
        this.resetReady = true;
    }

    private void showPanels() {
        for (View v : this.overlayViews) {
            v.setVisibility(View.GONE);
        }
        this.leftPanel.setVisibility(View.VISIBLE);
        this.rightPanel.setVisibility(View.VISIBLE);
    }

    protected final void dispatchDraw(Canvas c) {
        if (this.bitmapDirty) {
            this.bitmapDirty = false;
            screenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(screenBitmap);
            String l = "************dispatchDraw: " + System.currentTimeMillis();
        }
        // Clears to transparent, renders the children offscreen into screenBitmap, then copies it
        // to the real canvas, so the bitmap always holds the latest frame.
        screenBitmap.eraseColor(0);
        super.dispatchDraw(this.canvas);
        c.drawBitmap(screenBitmap, 0.0F, 0.0F, this.paint);
    }

    public final void setCallback(IndexListener val) {
        this.callback = val;
    }

    /**
     * v is hidden while the screen curls away.
     */
    public final void addActionView(View v) {
        this.overlayViews.add(v);
    }
}
