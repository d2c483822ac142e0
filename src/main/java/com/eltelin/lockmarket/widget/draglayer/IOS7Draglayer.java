/*
 * Draws an unlock layer that follows a sideways swipe, or an upward swipe started in the
 * bottom-right corner that reveals a slice of a camera background. onTouchEvent moves the view
 * with scrollTo while the finger is down. On release it starts one of three Scrollers, and
 * computeScroll advances that Scroller each frame. The IndexListener gets index 0 when the
 * sideways slide completes and index 4 when the upward release passes its threshold. A thread
 * started on attach keeps advancing shineOffset so that onDraw sweeps a shine across the lock
 * hint. The static scale and screen fields are rewritten by each constructor and shared by every
 * instance.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;

public class IOS7Draglayer extends BaseDragLayer implements ItemChangeListener {
	private static String TAG = "IOS7Draglayer";
	/**
	 * Ratios of the real screen to a 720x1280 layout; for example, a 1080-pixel-wide screen gives
	 * SCALE_X 1.5. Every hard-coded draw position is multiplied by them.
	 */
	public static float SCALE_X,SCALE_Y;
	public static float screenWidth;
	public static float screenHeight;
	private IndexListener listener = null;
	public IOS7Draglayer(Context context, Resources resources, String resourcePackage) {
		super(context);
		this.resources = resources;
		this.resourcePackage = resourcePackage;
		scrollerX = new Scroller(context);
		// The bounce interpolator makes the corner panel settle back with a bounce when it is
		// released short of the threshold.
		scrollerBounce = new Scroller(context, new BounceInterpolator());
		scrollerBack = new Scroller(context);
		paint = new Paint();
		SCALE_X = (float) ThemeHelper.getPixelWidth() / 720 ;
		SCALE_Y = (float) ThemeHelper.getPixelHeight() / 1280 ;
		screenHeight = ThemeHelper.getPixelHeight();
		screenWidth = ThemeHelper.getPixelWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(SCALE_X, SCALE_Y);
		hintMask = ThemeHelper.getBitmapFromDrawable(this.resources, this.resourcePackage, "hint_mask");
		lockHint = ThemeHelper.getBitmapFromDrawable(this.resources, this.resourcePackage, "lock_hint");
		lockHintMask = ThemeHelper.getBitmapFromDrawable(this.resources, this.resourcePackage, "lock_hint_mask");
		cameraBackground = ThemeHelper.getDrawableByName(this.resources, this.resourcePackage, "camera_bg");
	}
	private Scroller scrollerX;
	private Scroller scrollerBounce;
	private Scroller scrollerBack;

	private int downX4;
	private int downY;
	private int startY;
	private int deltaX;
	private int deltaY;
	/**
	 * Set once scrollerX has fired index 0, so computeScroll does not fire it again on later
	 * frames; it is reset on each release.
	 */
	private boolean dragFlag = false;
	/**
	 * Volatile because the shine thread reads it while onDetachedFromWindow clears it on the UI
	 * thread.
	 */
	volatile boolean running = true;
	/**
	 * Horizontal shine position in 720-wide layout units, cycled by the shine thread.
	 */
	int shineOffset;
	private Bitmap hintMask;
	private Bitmap lockHint;
	private Bitmap lockHintMask;
	private Drawable cameraBackground;
	private Paint paint;

	public IOS7Draglayer(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	private Rect srcRect;
	private Rect dstRect;
	@Override
	protected void onDraw(Canvas canvas) {
		 	// the moving shine is only visible where it overlaps the hint mask
		 	int count1 = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		 	canvas.drawBitmap(lockHintMask, 181*SCALE_X, 967*SCALE_Y, paint);  
		 	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
			// With SRC_IN, only the shine pixels lying over the mask survive; clearing the
			// xfermode afterwards keeps later draws with this paint normal.
			canvas.drawBitmap(hintMask,  shineOffset*SCALE_X, 867*SCALE_Y, paint);
			paint.setXfermode(null);  
			canvas.restoreToCount(count1);
			canvas.drawBitmap(lockHint, 181*SCALE_X, 967*SCALE_Y, null);
		if(inCornerArea && cameraBackground != null){
			// The source is the bottom part of the bitmap, dragDistance scaled by
			// bitmapH/screenHeight, and it is stretched into the strip just below the screen edge
			// that the upward scroll exposes. For example, bitmapH 1280, screenHeight 1920 and
			// dragDistance 300 give a source top of 1080, so 200 bitmap rows fill 300 screen rows.
			// cameraBackground must be a BitmapDrawable for these casts.
			int bitmapH = ((BitmapDrawable)(cameraBackground)).getBitmap().getHeight();
			int bitmapW = ((BitmapDrawable)(cameraBackground)).getBitmap().getWidth();
			float aFloat = (float)bitmapH*1/screenHeight;
			srcRect = new Rect(0, (int)(bitmapH - dragDistance*aFloat), bitmapW, bitmapH);
		    dstRect = new Rect(0, (int)screenHeight, (int)screenWidth, (int)(screenHeight+dragDistance));
		    paint.setAntiAlias(true);
		    if(cameraBackground!=null){
		    	canvas.drawBitmap(((BitmapDrawable)(cameraBackground)).getBitmap(), srcRect, dstRect, paint);
		    }
		}
		super.onDraw(canvas);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While an item is being dragged, every event is taken from the children.
		boolean res = (dragging || super.onInterceptTouchEvent(ev));
		return res;
	}

	private int dragDistance = 0;
	/**
	 * These flags make each threshold vibrate once per crossing: a flag is cleared when it fires
	 * and set again when the finger moves back under the threshold.
	 */
	private boolean leftEdgeFired = true;
	
	private boolean topEdgeFired = true;
	
	private boolean inCornerArea = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		 int  mScrollY=(int)event.getY(); //手指移动时的Y坐标
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 初始化
			downX4 = (int) event.getX();
			downY = (int) event.getY();
			startY = (int) event.getY();
			AppUtils.vibrate2(context, 20l);
			// a touch in the bottom-right corner drags the bottom panel up instead of sideways
			if(x > (screenWidth - 110) && y > (screenHeight - 160)){
				inCornerArea = true;
			}else{
				inCornerArea = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// //滑动的距离
			dragDistance = (startY - mScrollY);

			if(!inCornerArea){
				// Scroll X is the start minus the current X, so moving right gives a negative
				// scroll and the content follows the finger.
				if((downX4 - x) < 400)
					scrollTo(downX4 - x, 0);
				
				if((x-downX4 > 200) && leftEdgeFired){
					AppUtils.vibrate2(context, 80l);
					leftEdgeFired = false;
				}else if((x-downX4) < 200){
					leftEdgeFired = true;
				}

			}else if(inCornerArea){
				if((downY - mScrollY) > 0){
					 scrollTo(0, downY - mScrollY);
					 if((downY - mScrollY > 600) && topEdgeFired){
							AppUtils.vibrate2(context, 80l);
							topEdgeFired = false;
						}else if((downY - mScrollY) < 600){
							topEdgeFired = true;
						}
					}
					invalidate();
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// //滑动的距离
			deltaX = (x - downX4);
			deltaY = (downY - y);
			if(!inCornerArea){
				if(deltaX > 200 && action == MotionEvent.ACTION_UP){
					// Starts at -deltaX and moves by deltaX - screenWidth, so it always ends at
					// -screenWidth; for example, deltaX 250 on a 1080-wide screen runs from -250
					// to -1080 in 200 ms.
					scrollerX.startScroll(-deltaX, 0, deltaX - (int)screenWidth, 0,200);
					invalidate();
				}else{
					if(action == MotionEvent.ACTION_UP){
						// Returns to 0 with the Scroller's default duration; a cancel jumps there
						// at once instead.
						scrollerBack.startScroll(downX4 - x, 0, x - downX4, 0);
						invalidate();
					}else{
						scrollTo(0,0);
					}

				}
			}else if(inCornerArea){
				// This fires only if a listener was set through setDragListener.
				if(deltaY > 420 && action == MotionEvent.ACTION_UP){
					listener.onIndexChanged(4);
				}else{
					// computeScroll copies each step into dragDistance, so the camera slice
					// shrinks with the bounce.
					scrollerBounce.startScroll(0, deltaY, 0, -deltaY, 500);
					invalidate();
				}
			}
			dragFlag = false;
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scrollerX.computeScrollOffset()) {
			scrollTo(scrollerX.getCurrX(), 0);

			// Fires index 0 once the slide is within 20 pixels of its final X.
			if(scrollerX.getCurrX() <= (scrollerX.getFinalX() + 20) && !inCornerArea && !dragFlag){
				listener.onIndexChanged(0);
				dragFlag = true;
			}
		}
		if (scrollerBounce.computeScrollOffset()) {
			dragDistance = scrollerBounce.getCurrY();
			scrollTo(0, dragDistance);
			invalidate();
		}
		
		if (scrollerBack.computeScrollOffset()) {
			scrollTo(scrollerBack.getCurrX(), 0);
		}
		
		super.computeScroll();
	}


	public final void setDragListener(IndexListener listener) {
		this.listener = listener;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		shineOffset = -300;
		running = true;
		// The loop sleeps 3 ms per unit and wraps after 186 back to -299, so one sweep takes at
		// least about 1.5 s; it uses postInvalidate because it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				while (running) {
					try {
						Thread.sleep(3);
						if(shineOffset > 185){
							shineOffset = -300;
						}
						shineOffset = shineOffset+1;
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Thread.currentThread().interrupt();
			}
		}).start();
	}
	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}


	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		if(screenState != View.SCREEN_STATE_OFF && screenState == View.SCREEN_STATE_ON){
			// Restarts the shine sweep from its left start whenever the screen turns on.
			shineOffset = -300;
		}
	
	}
	@Override
	public final void endDrag() {
	}
	@Override
	public final void onItemChanged(LockStateListener lockItem, int grabX, int grabY) {
		ThemeHelper.selectedIndex = 1;
        for (SelectionListener selectionListener : dragCallbacks) {
        	selectionListener.onSelect(lockItem);
        }
		dragging = true;
		dragSource = lockItem;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) lockItem).getLayoutParams();
		if (lp != null) {
			originalLeft = lp.leftMargin;
			originalTop = lp.topMargin;
		}
		applyBackground(pressedBackground);
		if (dragListeners != null) {
			for (DragListener dragListener : dragListeners) {
				dragListener.handler.sendEmptyMessage(3001);
			}
		}
	}

}
