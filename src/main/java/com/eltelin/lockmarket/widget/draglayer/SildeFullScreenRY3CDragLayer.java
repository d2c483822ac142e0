/*
 * Draws a themed full-screen layer where touching opens a circular lens onto the system wallpaper,
 * and reports a completed gesture through an IndexListener. onTouchEvent turns the finger's
 * distance from the down point into scale, switches a SlideState and starts the Scroller.
 * computeScroll feeds scroller positions back into scale and overScale and finishes each state
 * change. dispatchDraw paints the cached background, then the child views, then the masked
 * wallpaper, the optional floating scene and a light halo. A Handler chains alpha fades across the
 * added items and runs the delayed reset; setDragItem and setListener are expected before gestures
 * complete, since those paths use mainItem and listener unchecked.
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
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;

import java.util.ArrayList;

public class SildeFullScreenRY3CDragLayer extends BaseDragLayer {

	private final String tag = "SildeFullScreenRY3CDragLayer";
	private Scroller scroller;
	private Bitmap blurredBackground = null;
	private Bitmap snapshot = null;
	private Bitmap overlayBitmap = null;
	private Canvas bufferCanvas = null;
	/**
	 * Distance from the view centre to a corner, set on the first draw; drawScene divides by it to
	 * turn touch distance into alpha and scale.
	 */
	private double maxRadius = 0;
	private int centerX;
	private int centerY;
	private Paint bitmapPaint = new Paint();
	private Paint lightPaint = new Paint();
	private Paint scenePaint = new Paint();
	/**
	 * Latest touch point; the lens, mask and halo are all centred on it.
	 */
	private int touchX2;
	private int touchY2;
	private ArrayList<DragListener> items = new ArrayList<DragListener>(4);
	private Resources resources3;
	/**
	 * True until the first dispatchDraw loads bitmaps and sizes buffers; detaching sets it again
	 * so the next attach reloads everything.
	 */
	private boolean needInit = true;
	private IndexListener listener = null;

	private Bitmap lightBitmap = null;
	private Bitmap maskBitmap = null;
	private Bitmap redBitmap = null;
	private Bitmap greenBitmap = null;
	private Bitmap yellowBitmap = null;
	private Bitmap rainbowBitmap0 = null;
	private Bitmap rainbowBitmap1 = null;
	private Bitmap rainbowBitmap2 = null;
	private Bitmap rainbowBitmap3 = null;
	private Bitmap blueBitmap = null;
	private String skinName;
	/**
	 * Scratch half-dimensions of whichever bitmap dispatchDraw is currently mapping; overwritten
	 * for the mask and then for the light on every frame.
	 */
	private int halfSize;
	private int halfHeight;
	/**
	 * Down position that move and up events measure distance from.
	 */
	private int downX5;
	private int downY;
	private Matrix matrix;

	
	private SlideState state = SlideState.COMMON;
	/**
	 * Main item bounds in layer coordinates, measured once on the first touch and reused for every
	 * later hit test.
	 */
	private Rect itemRect;
	/**
	 * DST_IN keeps already drawn pixels only where the mask is opaque, which cuts the wallpaper
	 * into the mask's shape.
	 */
	private PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);
	private boolean touching = false;
	/**
	 * Lens scale; while moving it is 1 + 2 * dragRatio * distance / height, so with height 1000 a
	 * 500 px drag gives 1.7, exactly the threshold, and anything further starts the over
	 * animation.
	 */
	private float scale = 1f;
	private float overScale = 1f;
	private float dragRatio = 0.7f;
	private DragListener mainItem = null;

	/**
	 * Per-particle offsets along the scene line, in thousandths of its length; offsets, scales and
	 * colors are parallel arrays of eleven entries read with the same index.
	 */
	private int[] offsets = { 59, 52, 162, 172, 245, 270, 716, 733, 744, 800,
            816 };
	private float[] scales = { 0.3f, 0.1f, 0.7f, 0.05f, 0.4f, 0.05f, 0.8f, 0.1f,
            0.3f, 0.05f, 0.4f };
	/**
	 * Positions of the four rainbow layers in thousandths of the line length; index 2 also places
	 * the blue layer.
	 */
	private float[] rainbowSpeeds = { 100f, 115f, 331f, 162f };
	public static enum colorS {
		red, green, yellow
	};

	private colorS[] colors = { colorS.red, colorS.green, colorS.yellow,
			colorS.green, colorS.green, colorS.green, colorS.red, colorS.green,
			colorS.green, colorS.green, colorS.red, };
	private Animation itemAnim0 = null;
	private Animation itemAnim1 = null;
	private Animation itemAnim2 = null;

	/**
	 * COMMON is idle, DRAGING follows the main item, OVERANIMATION grows the lens after a long
	 * swipe, OVER_DELAY freezes everything until the reset message, and RESTORE and
	 * DRAGING_RESTORE shrink the lens back.
	 */
	private enum SlideState {
		COMMON, OVER_DELAY, OVERANIMATION, RESTORE, DRAGING_RESTORE, DRAGING
	};

	private final int msgFirstFade = 1;
	private final int msgSecondFade = 2;
	private final int msgThirdFade = 3;
	private final int msgFinish = 4;
	private final int delayShort = 100;
	private final int delayMedium = 300;
	/**
	 * The Scroller works in ints, so scales are multiplied by this before startScroll and divided
	 * after; a scale of 1.7 travels as 1700.
	 */
	private final int unitScale = 1000;

	/**
	 * Fades run only outside DRAGING; first-fade start queues the second after 100 ms, second
	 * start queues the third, and third end queues the first again, so the chain loops. Indexes 1
	 * and 2 are read with only a non-empty check, so at least three items are expected.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (state != SlideState.DRAGING)
				switch (msg.what) {
				case msgFirstFade:
					if (items != null && items.size() != 0) {
						items.get(0).startAnimation(itemAnim0);
						itemAnim0
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public final void onAnimationStart(
											Animation arg0) {
										handler.sendEmptyMessageDelayed(
												msgSecondFade, 100);
									}

									@Override
									public final void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public final void onAnimationEnd(
											Animation arg0) {
									}
								});
					}

					break;
				case msgSecondFade:
					if (items != null && items.size() != 0) {
						items.get(1).startAnimation(itemAnim1);
						itemAnim1
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public final void onAnimationStart(
											Animation arg0) {
										handler.sendEmptyMessageDelayed(
												msgThirdFade, 100);
									}

									@Override
									public final void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public final void onAnimationEnd(
											Animation arg0) {
									}
								});
					}
					break;
				case msgThirdFade:
					if (items != null && items.size() != 0) {
						items.get(2).startAnimation(itemAnim2);
						itemAnim2
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public final void onAnimationStart(
											Animation arg0) {
									}

									@Override
									public final void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public final void onAnimationEnd(
											Animation animation) {
										handler.sendEmptyMessageDelayed(
												msgFirstFade, 100);
									}
								});
					}
					break;
				// Delayed reset after a finish: zero the lens, return to COMMON and put the main
				// item back at its original centre.
				case msgFinish:
					scale = 0;
					overScale = 1f;
					state = SlideState.COMMON;
					moveItemTo(originalTop + mainItem.getHeight() / 2);
					break;
				}
		}
	};

	/**
	 * The resources and skin name are kept for the drawable lookups done on the first draw.
	 */
	public SildeFullScreenRY3CDragLayer(Context context, Resources res,
			String string) {
		super(context);
		resources3 = res;
		skinName = string;
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * The inflation constructor ignores attrs and passes null resources and skin name.
	 */
	public SildeFullScreenRY3CDragLayer(Context context, AttributeSet attrs) {
		this(context, null, null);
	}

	private boolean firstTouch = true;

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Sizes come from getWidth and getHeight, so this block relies on the first draw happening
		// after layout.
		if (needInit) {
			Bitmap bg = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "bg");
			lightBitmap = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "light");
			maskBitmap = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "mask");
			redBitmap = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "red");
			greenBitmap = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "green");
			yellowBitmap = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "yellew");
			rainbowBitmap0 = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "rainbow0");
			rainbowBitmap1 = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "rainbow1");
			rainbowBitmap2 = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "rainbow2");
			rainbowBitmap3 = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "rainbow3");
			blueBitmap = ThemeHelper.getBitmapFromDrawable(resources3, skinName, "blue");
			bufferCanvas = new Canvas();
			// Holds the theme background scaled to the screen; it is redrawn each frame instead of
			// the original drawable.
			blurredBackground = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			snapshot = null;
			if (snapshot == null) {
				// The system wallpaper is the image revealed inside the lens.
				snapshot = loadSystemWallpaper(context);
			}
			bufferCanvas.setBitmap(blurredBackground);
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
			Rect src = new Rect(0, 0, blurredBackground.getWidth(),
					blurredBackground.getHeight());
			bufferCanvas.drawBitmap(BitmapUtils.scaleToScreen(bg), src, src, bitmapPaint);
			overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			bufferCanvas.setBitmap(overlayBitmap);
			lightPaint.setAntiAlias(true);
			lightPaint.setFilterBitmap(true);
			scenePaint.setAntiAlias(true);
			scenePaint.setFilterBitmap(true);
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			// For a 720 x 1280 view the centre is (360, 640) and the radius about 734.
			maxRadius = Math.hypot(centerX, centerY);
			matrix = new Matrix();
			needInit = false;
		}
		// Background goes first so the child views sit on it, and the lens goes after so it covers
		// both.
		canvas.drawBitmap(blurredBackground, 0, 0, bitmapPaint);

		 super.dispatchDraw(canvas);
		
		// The lens layer is drawn only while a finger is down or one of the animated states is
		// running.
		if (touching || SlideState.OVERANIMATION == state || SlideState.RESTORE == state
				|| SlideState.DRAGING_RESTORE == state) {
			// An offscreen layer confines DST_IN to the lens content, so the background and
			// children beneath are not masked.
			int s = canvas.saveLayer(0, 0, blurredBackground.getWidth(),
					blurredBackground.getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.clipRect(new Rect(0, 0, getWidth(), getHeight()));
			// distance is the half-size of the wallpaper region sampled; during OVERANIMATION it
			// shrinks by rat, so overScale 3 gives rat 2 and a region half as wide as the
			// destination, magnifying the wallpaper twice.
			int distance = halfSize = maskBitmap.getWidth() / 2;
			halfHeight = maskBitmap.getHeight() / 2;
			if (SlideState.OVERANIMATION == state) {
				float overAnimationScale = overScale;
				float rat = (overAnimationScale - 1f) / 2f + 1f;
				distance = (int) (scale * maskBitmap.getWidth() / 2 / rat);
			}
			Rect src = new Rect();
			// Source edges are clamped to the view so the sampled rectangle never leaves the
			// wallpaper bounds.
			int sl = touchX2 - distance;
			if (sl < 0)
				sl = 0;
			int st = touchY2 - distance;
			if (st < 0)
				st = 0;
			int sr = touchX2 + distance;
			if (sr > getWidth())
				sr = getWidth();
			int sb = touchY2 + distance;
			if (sb > getHeight())
				sb = getHeight();
			src.set(sl, st, sr, sb);

			RectF dst = new RectF();
			// Destination half-size is scale times half the mask width on both axes, giving a
			// square lens clamped to the view.
			float dl = touchX2 - scale * maskBitmap.getWidth() / 2;
			if (dl < 0)
				dl = 0;
			float dt = touchY2 - scale * maskBitmap.getWidth() / 2;
			if (dt < 0)
				dt = 0;
			float dr = touchX2 + scale * maskBitmap.getWidth() / 2;
			if (dr > getWidth())
				dr = getWidth();
			float db = touchY2 + scale * maskBitmap.getWidth() / 2;
			if (db > getHeight())
				db = getHeight();

			dst.set(dl, dt, dr, db);

			// The wallpaper is painted only while touching outside a drag or during OVERANIMATION;
			// drag and restore states show just the mask and halo.
			if (SlideState.DRAGING != state
					&& SlideState.DRAGING_RESTORE != state
					&& SlideState.RESTORE != state) {
				canvas.drawBitmap(snapshot, src, dst, bitmapPaint);
			}
			bitmapPaint.setXfermode(dstInXfermode);

			// Takes a square of side equal to the mask width, centred vertically in the mask
			// bitmap.
			src.set(halfSize - halfSize, halfHeight - halfSize, halfSize
					+ halfSize, halfHeight + halfSize);
			// Two extra pixels make the mask slightly larger than the lens so its edges cover the
			// wallpaper's edges.
			float maskScale = 2 + scale * maskBitmap.getWidth() / 2;
			dst.set(touchX2 - maskScale, touchY2 - maskScale, touchX2
					+ maskScale, touchY2 + maskScale);
			canvas.drawBitmap(maskBitmap, src, dst, bitmapPaint);
			
			// The scene is drawn after the mask, so it is not cut to the lens shape.
			if (SlideState.DRAGING == state) 
				drawScene(canvas);

			halfSize = lightBitmap.getWidth() / 2;
			halfHeight = lightBitmap.getHeight() / 2;
			src.set(halfSize - halfSize, halfHeight - halfSize, halfSize
					+ halfSize, halfHeight + halfSize);
			maskScale = lightBitmap.getWidth() * scale / 2;
			dst.set(touchX2 - maskScale, touchY2 - maskScale, touchX2
					+ maskScale, touchY2 + maskScale);
			bitmapPaint.setXfermode(null);
			// The halo is drawn at 178 of 255; in RESTORE it fades with scale, so scale 0.5 gives
			// 89.
			int lightAlpha = 178;
			if (SlideState.RESTORE == state)
				lightAlpha = (int) (scale * 178);
			lightPaint.setAlpha(lightAlpha);
			canvas.drawBitmap(lightBitmap, src, dst, lightPaint);
			// Compositing the layer back is what makes the masked lens appear on the canvas.
			canvas.restoreToCount(s);
		}
	}

	// draw floating fullscreen images
	private void drawScene(Canvas canvas) {

		// dis is the touch's distance from the centre; particles lie on a line of length 2 * dis
		// that starts opposite the touch, passes through the centre and ends at the touch after
		// rotation by -angle. A touch directly below the centre gives angle 0 and no rotation.
		double dis = Math.hypot(touchX2 - centerX, touchY2 - centerY);
		double distance = dis * 2;
		int lineY = (int) (centerY - dis);
		int pointX = centerX;

		// Alpha falls from 255 with the touch at the centre to 0 at a corner.
		int alpha = (int) (255 * (maxRadius - dis) / maxRadius);
		double xx = maxRadius / 2;
		int narHalf = redBitmap.getWidth() / 2;
		int narHh = redBitmap.getHeight() / 2;
		float angle = (float) (Math.atan2(touchX2 - centerX, touchY2 - centerY)
				* 180 / Math.PI);

		for (int i = 0; i < offsets.length; i++) {
			int x = pointX;
			// Offset 500 of 1000 lands on the centre, offset 1000 on the touch point.
			int y = (int) (lineY + offsets[i] * distance / 1000);
			// Scale about the bitmap centre, then translate so the bitmap is centred on (x, y),
			// then rotate about the view centre.
			matrix.setRotate(-angle, centerX, centerY);
			matrix.preTranslate(x - narHalf, y - narHh);
			float s = scales[i];
			// Inside half the radius the size grows from 1x to 1.5x of the base scale; beyond it
			// shrinks from 1.5x to 0.5x at a corner, so both branches meet at 1.5x.
			if (xx > dis)
				s *= 1f + 0.5 * dis / xx;
			else
				s *= 0.5f + (maxRadius - dis) / xx;
			matrix.preScale(s, s, narHalf, narHh);
			// From the seventh particle on, 127 is added to alpha cumulatively and clamped, so
			// with dis at half the radius alpha goes 127, then 254, then 255.
			if (i >= 6)
				alpha += 127;
			if (alpha > 255)
				alpha = 255;
			scenePaint.setAlpha(alpha);
			Bitmap dstBmp = (colors[i] == colorS.green ? greenBitmap
					: colors[i] == colorS.red ? redBitmap : yellowBitmap);
			canvas.drawBitmap(dstBmp, matrix, scenePaint);

		}

		// //////////////////////rainbow///////////////////////
		int halfSize = rainbowBitmap2.getWidth() / 2;
		int halfHeight = rainbowBitmap2.getHeight() / 2;
		int posY = 0;
		float s = 1;

		// Inside half the radius the layer is pulled back toward the start of the line and faded
		// in with distance; beyond it stays at a fixed alpha of 60.
		if (xx > dis) {
			posY = (int) (rainbowSpeeds[0] * distance / 1000 + lineY - (xx - dis)
					* 2);
			alpha = (int) (60 * dis / xx);
			s = (float) ((xx - dis) * 1 / xx + 0.5);
		} else {
			posY = (int) (rainbowSpeeds[0] * distance / 1000 + lineY);
			alpha = 60;
			s = (float) ((dis - xx) * 1 / xx + 0.5);
		}
		int x = pointX;
		matrix.setRotate(-angle, centerX, centerY);
		matrix.preTranslate(x - halfSize, posY - halfHeight);
		// preRotate turns the bitmap a quarter turn before scaling and placing it.
		matrix.preRotate(90, halfSize, halfHeight);
		matrix.preScale(s, s, halfHeight, halfHeight);
		scenePaint.setAlpha(alpha);
		canvas.drawBitmap(rainbowBitmap0, matrix, scenePaint);

		if (xx > dis) {
			posY = (int) (rainbowSpeeds[1] * distance / 1000 + lineY - (xx - dis)
					* 2);
			alpha = (int) (30 * dis / xx);
			s = (float) ((xx - dis) * 0.7 / xx + 0.5);
		} else {
			posY = (int) (rainbowSpeeds[1] * distance / 1000 + lineY);
			alpha = 30;
			s = (float) ((dis - xx) * 0.7 / xx + 0.5);
		}
		x = pointX;
		matrix.setRotate(-angle, centerX, centerY);
		matrix.preTranslate(x - halfSize, posY - halfHeight);
		matrix.preRotate(90, halfSize, halfHeight);
		matrix.preScale(s, s, halfHeight, halfHeight);
		scenePaint.setAlpha(alpha);
		canvas.drawBitmap(rainbowBitmap1, matrix, scenePaint);

		// Layer 2 is pulled back five times the remaining distance instead of two, so it moves
		// fastest as the touch leaves the centre.
		if (xx > dis) {
			posY = (int) (rainbowSpeeds[2] * distance / 1000 + lineY - (xx - dis)
					* 5);
			alpha = (int) (127 * dis / xx);
			s = (float) ((xx - dis) * 0.3 / xx + 0.5);
		} else {
			posY = (int) (rainbowSpeeds[2] * distance / 1000 + lineY);
			alpha = 127;
			s = (float) ((dis - xx) * 0.3 / xx + 0.5);
		}

		x = pointX;
		matrix.setRotate(-angle, centerX, centerY);
		matrix.preTranslate(x - halfSize, posY - halfHeight);
		matrix.preRotate(90, halfSize, halfHeight);
		matrix.preScale(s, s, halfHeight, halfHeight);
		scenePaint.setAlpha(alpha);
		canvas.drawBitmap(rainbowBitmap2, matrix, scenePaint);

		halfSize = rainbowBitmap3.getWidth() / 2;
		halfHeight = rainbowBitmap3.getHeight() / 2;
		posY = (int) (rainbowSpeeds[3] * distance / 1000 + lineY);
		// Scale grows from 0.5 at the centre to 1.5 at a corner.
		s = (float) (1.5 - (maxRadius - dis) * 0.5 / xx);

		x = pointX;
		matrix.setRotate(-angle, centerX, centerY);
		matrix.preTranslate(x - halfSize, posY - halfHeight);
		matrix.preRotate(90, halfSize, halfHeight);
		matrix.preScale(s, s, halfHeight, halfHeight);
		scenePaint.setAlpha(127);
		canvas.drawBitmap(rainbowBitmap3, matrix, scenePaint);

		halfSize = blueBitmap.getWidth() / 2;
		halfHeight = blueBitmap.getHeight() / 2;
		posY = (int) (distance * rainbowSpeeds[2] / 1000 + lineY);
		// Scale shrinks from 2 at the centre to 1 at a corner; the blue layer shares layer 2's
		// position, shifted by a third of that bitmap's width.
		s = (float) (1 + (maxRadius - dis) * 0.5 / xx);

		x = pointX;
		matrix.setRotate(-angle, centerX, centerY);
		matrix.preTranslate(x - halfSize - rainbowBitmap2.getWidth() / 3,
				posY - halfHeight);
		matrix.preRotate(90, halfSize, halfHeight);
		matrix.preScale(s, s, halfHeight, halfHeight);
		scenePaint.setAlpha(127);
		canvas.drawBitmap(blueBitmap, matrix, scenePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed while the lens is finishing so they cannot restart a gesture.
		if (SlideState.OVERANIMATION == state
				|| SlideState.OVER_DELAY == state) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX5 = x;
			downY = y;
			touchX2 = x;
			touchY2 = y;

			// A down during a shrink stops it at once and starts the new gesture from COMMON.
			if (scroller.computeScrollOffset()) {
				scroller.abortAnimation();
				state = SlideState.COMMON;
			}
			boolean isTouchDragItem = false;
			if (mainItem != null) {
				// the item's bounds in layer coordinates are measured once
				if (firstTouch) {

					itemRect = new Rect();
					mainItem.getLocalVisibleRect(itemRect);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainItem
							.getLayoutParams();
					originalLeft = params.leftMargin;
					originalTop = params.topMargin;
					itemRect.offset(params.leftMargin, params.topMargin);
					firstTouch = false;
				}
				isTouchDragItem = itemRect.contains(x, y);
			}
			// Grabbing the main item vibrates, hides the fading items and starts drag mode.
			if (isTouchDragItem) {
				state = SlideState.DRAGING;
				AppUtils.vibrate2(context, 100);
				hideItems();
			}
			touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX2 = x;
			touchY2 = y;
			int distance2 = x - downX5;
			int distance3 = y - downY;

			{
				float zz = ((float) Math.hypot(distance2, distance3)
						* (dragRatio) * 2) / getHeight() + 1f;
				scale = zz;
				float ratio = (float) Math.hypot(distance2, distance3);
			}
			if (SlideState.DRAGING == state) {
				// The item follows the finger vertically only while the finger is right of the
				// item's original left margin.
				if (touchX2 > originalLeft) {
					moveItemTo(y);
				}
			} else {
				if (scale > 1 + dragRatio) {
					hideItems();
					// Scroll x runs from scale to scale + 8 and y from scale to 1 over 700 ms, so
					// the lens keeps growing while the magnification eases off.
					scroller.startScroll((int) (scale * unitScale),
							(int) (scale * unitScale), 8000,
							(int) ((1 - scale) * unitScale), 700);
					state = SlideState.OVERANIMATION;
					touching = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// Default shrink from the current scale to 0.1 over 500 ms; the branches below may
			// replace it with another scroll.
			scroller.startScroll((int) (scale * unitScale), 0,
					(int) ((0.1 - scale) * unitScale), 0, 500);

			float distance = (float) Math.hypot(x - downX5, y - downY);
			if (state == SlideState.DRAGING) {
				// A drag finishes only on a real up in the top two thirds of the view and right of
				// the original left; break leaves the touch fields as they were.
				if (y < getHeight() * 2 / 3 && touchX2 > originalLeft && event.getAction() == MotionEvent.ACTION_UP) {
					state = SlideState.OVER_DELAY;
					handler.sendEmptyMessageDelayed(msgFinish, delayMedium);
					moveItemTo(originalTop + mainItem.getHeight() / 2);
					// Index 4 reports a finished drag; a finished swipe reports 0 from
					// computeScroll.
					listener.onIndexChanged(4);
					SoundPlayer.playUnlock();
					break;
				} else {
					moveItemTo(originalTop + mainItem.getHeight() / 2);
					resolveBackground();
					state = SlideState.DRAGING_RESTORE;
				}
			} else if (distance > getWidth() / 2 && event.getAction() == MotionEvent.ACTION_UP) {
				hideItems();
				scroller.startScroll((int) (scale * unitScale), (int) (scale
						* unitScale), 8000,
						(int) ((1f - scale) * unitScale), 500);
				state = SlideState.OVERANIMATION;
			} else {
				state = SlideState.RESTORE;
			}
			touchX2 = x;
			touchY2 = y;
			downX5 = 0;
			downY = 0;
			break;
		default:
			break;
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// In OVER_DELAY scroll updates are skipped, freezing the lens until the reset message
		// arrives.
		if (SlideState.OVER_DELAY == state) {
			return;
		}
		super.computeScroll();
		if (scroller.computeScrollOffset()) {

			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// Scroll x becomes scale and y becomes overScale, each divided by unitScale.
			scale = x;
			overScale = y;
			scale /= unitScale;
			overScale /= unitScale;
			invalidate();
		} else {

			// Scroll end in OVERANIMATION means unlocked: notify index 0 once (OVER_DELAY until
			// the reset), hide every item and reset after 300 ms.
			if (SlideState.OVERANIMATION == state) {
				// OVER_DELAY keeps this branch from firing again before the reset, so the listener
				// is notified once.
				state = SlideState.OVER_DELAY;
				listener.onIndexChanged(0);
				SoundPlayer.playUnlock();
				mainItem.setVisibility(View.GONE);
				for (DragListener d : items) {
					d.setVisibility(View.GONE);
				}
				handler.sendEmptyMessageDelayed(msgFinish, delayMedium);

			} else if (SlideState.RESTORE == state
					|| SlideState.DRAGING_RESTORE == state) {
				// When a shrink ends, scale 0 and COMMON make the next draw skip the lens.
				scale = 0;
				state = SlideState.COMMON;
				invalidate();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Three one-second fade-outs, one per item in the fade chain.
		itemAnim0 = new AlphaAnimation(1, 0);
		itemAnim0.setDuration(1000);
		itemAnim1 = new AlphaAnimation(1, 0);
		itemAnim1.setDuration(1000);
		itemAnim2 = new AlphaAnimation(1, 0);
		itemAnim2.setDuration(1000);
		resolveBackground();
	}

	/**
	 * Shows every item and starts the fade chain from the first item.
	 */
	private void resolveBackground() {
		for (DragListener d : items) {
			d.setVisibility(View.VISIBLE);
		}
		handler.sendEmptyMessage(msgFirstFade);
	}

	private void hideItems() {
		for (DragListener d : items) {
			// clearAnimation stops any fade in progress before the item is hidden.
			d.clearAnimation();
			d.setVisibility(View.INVISIBLE);
		}
	}

	public final void setDragItem(DragListener item) {

		mainItem = item;
	}

	/**
	 * y is the wanted centre; with y 600 and height 100 the top margin becomes 550.
	 */
	private void moveItemTo(int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainItem
				.getLayoutParams();
		params.topMargin = y - mainItem.getHeight() / 2;
		mainItem.setLayoutParams(params);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A pending reset is dropped so it cannot run against a detached view.
		handler.removeMessages(msgFinish);
		BitmapUtils.recycleBitmap(blurredBackground);
		// Bitmaps are reloaded on the next draw; items are cleared, so addItem must be called
		// again after reattaching.
		needInit = true;
		snapshot = null;
		lightBitmap = null;
		hideItems();
		items.clear();
	}

	/**
	 * The order of adding matters: the first three items make up the fade chain.
	 */
	public final void addItem(DragListener item) {
		items.add(item);
	}

	public final void setListener(IndexListener listener) {
		this.listener = listener;
	}
}
