/*
 * Tracks a drag that begins inside the bottom-left strip where the frame images rest, records
 * points along it, and draws the frames along those points onto the offscreen trailBitmap that
 * onDraw paints. When the running drag distance reaches maxDistance, it vibrates and calls the
 * callback with index 0 once. On up or cancel, endDrag starts a loop through handler message 123:
 * each fadeTrail pass redraws the frames, drops the newest point and posts again, until no points
 * remain. Listeners get 3001 when a drag starts inside and 3003 when the fade ends. Every touch is
 * forwarded to dragLayer, so setDragLayer must come before any touch.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧动画拖动轨迹。
 * <br>拖动的时候进行轨迹追踪，然后通过帧动画的形式进行绘制轨迹。
 */
public final class DragTrailView extends View {

	/*frame动画*/
	private Bitmap[] frames;

	/**
	 * Offscreen layer that holds the frames drawn at trail points; onSizeChanged replaces it with
	 * one sized to the view.
	 */
	private Bitmap trailBitmap;
	private Path trailPath;
	private Paint trailPaint;

	/**
	 * Equal to frames.length once loadFrames has run.
	 */
	private int frameCount; //frames帧数
	private int maxDistance; //最大滑动距离，此值超过后提示
	/**
	 * Sum of step lengths, reset on each ACTION_DOWN and in endDrag.
	 */
	private double totalDistance = 0; //实时总滑动距离

	private boolean dragging; //是否正在拖动
	private Canvas trailCanvas;
	private float lastX, lastY, downX, downY;

	private boolean trailVisible = true; //是否可见

	/**
	 * frameIndices[j] is the position in points where frame j was last drawn; trackPoint writes it
	 * and fadeTrail walks it back.
	 */
	private int[] frameIndices;
	/**
	 * Holds the raw resource id from element.sound; a value above 0 is played on an inside
	 * ACTION_DOWN.
	 */
	private int trailColor;

	private boolean firstTouch = true; //是否是第一次Touch
	private boolean ready; //是否准备好

	private int frameWidth;
	private int frameHeight;

	/**
	 * While true, a new ACTION_DOWN is ignored; fadeTrail clears it once the points run out.
	 */
	private boolean startedInside = false; //是否在execute区域里面启动，当一开始在框内点击的时候有效

	private boolean completed = false; //是否已达到完成距离

	/**
	 * Message 123 drives the fade loop: each fadeTrail pass posts it again until the points are
	 * gone.
	 */
	private Handler hr = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 123:
					fadeTrail();
					break;
			}
		}

	};

	BaseDragLayer dragLayer = null;

	private List<DelayedAnimView> listeners = new ArrayList<DelayedAnimView>();

	private IndexListener callback = null;

	private Context context;

	public DragTrailView(Context context, LockerConfig.ActionElement2 element, Resources resources, String packageName) {
		super(context);

		this.context = context;

		ready = ThemeHelper.bindElement(this, element);

		// Example: on a 1000 px wide screen, 1000 * 0.7407407 is cast down to 740 px.
		maxDistance = (int) (ThemeHelper.getPixelWidth() * 0.7407407f);

		trailPath = new Path();
		trailPaint = new Paint(Paint.DITHER_FLAG);
		trailBitmap = Bitmap.createBitmap(ThemeHelper.getPixelWidth(),
				ThemeHelper.getPixelHeight(), Bitmap.Config.ARGB_8888);
		trailCanvas = new Canvas(trailBitmap);

		loadFrames(element, resources, packageName);
	}

	private int frameOffsetY; //帧动画Y偏移

	private void loadFrames(LockerConfig.ActionElement2 element, Resources resources, String packageName) {
		if (element.sound != null) {
			trailColor = ThemeHelper.getRawResourceId(resources, packageName, element.sound);
			SoundPlayer.loadSound(packageName, trailColor);
		}

		if (!ready || element.frameElements == null || element.frameElements.size() <= 0)
			return;

		// One slot per frame element; a null bitmap stays null and is skipped when drawing.
		frames = new Bitmap[element.frameElements.size()];
		for (int i = 0; i < element.frameElements.size(); i++) {
			Bitmap bitmap = ThemeHelper.getBitmapFromDrawable(resources, packageName, element.frameElements.get(i).src);
			frames[i] = bitmap;
		}

		// The first non-null frame sets the size, and frameOffsetY puts the frame bottoms at the
		// screen bottom: 1920 px high with 300 px frames gives 1620.
		for (Bitmap frame : frames) { 
			if (frame != null) {
				frameWidth = frame.getWidth();
				frameHeight = frame.getHeight();
				frameOffsetY = ThemeHelper.getPixelHeight() - frameHeight;
				break;
			}
		}
		frameCount = frames.length;

		frameIndices = new int[frames.length];
	}

	public final boolean isLoaded() {
		return ready;
	}

	@Override
	protected final void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);

		trailBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		trailCanvas = new Canvas(trailBitmap);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawColor(0x00000000);

		canvas.drawBitmap(trailBitmap, 0, 0, trailPaint);

		Paint paint = new Paint();
		// DST keeps what is already drawn, so while a trail shows, the frames at rest are hidden;
		// otherwise they draw normally.
		if (trailVisible) {
			paint.setXfermode(null);
		} else {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
		}

		if (frames == null)
			return;
		
		// Drawn from the last index down, so frames[0] ends on top.
		for (int i = frames.length - 1; i >= 0; i--) {
			if (frames[i] == null)
				continue;
			canvas.drawBitmap(frames[i], 0, frameOffsetY, paint);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// A new touch is ignored while a previous trail is still fading.
				if (startedInside) 
					break; 

				dragging = true;
				totalDistance = 0;
				trailPath.reset();

				trailPath.moveTo(x, y);
				lastX = downX = x;
				lastY = downY = y;

				// Inside means y at or below frameOffsetY and x no further right than frameWidth;
				// an outside down still sets dragging, but ACTION_MOVE drops its moves.
				if (downY >= frameOffsetY && downX <= frameWidth) {
					ThemeHelper.selectedIndex = 1;

					for (int i = 0; i < listeners.size(); i++) {
						DelayedAnimView dav = listeners.get(i);
						dav.handler.sendEmptyMessage(3001);
					}

					startedInside = true;
					if (trailColor > 0) {
						SoundPlayer.playSound(trailColor);
					}
					// List<Point>用来保存所有拖动轨迹上的点
					if (points == null)
						points = new ArrayList<Point>();
					points.clear();
					// The down point is the first point; fadeTrail later consumes this same list.
					points.add(new Point((int) x, (int) y));
				}

				invalidate();

				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				endDrag();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < frameOffsetY || downX > frameWidth) { //不要在图片外的地方触发
					break;
				}

				if (!startedInside) {
					break;
				}

				if (dragging) {
					// Vibrates once per drag; endDrag sets firstTouch back to true.
					if (firstTouch) {
						AppUtils.vibrate2(getContext(), 100);
						firstTouch = false;
					}
					trackPoint(x, y);
					invalidate();
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				endDrag();
				invalidate();
			default:
				break;
		}
		 
		// Runs after this view's handling for every action; dragLayer must be set or this throws.
		dragLayer.onTouchEvent(event); 
		return true;
	}

	public final void setDragLayer(BaseDragLayer dl) {
		dragLayer = dl;
	}

	private List<Point> points;

	/** 追踪轨迹 */
	private void trackPoint(float x, float y) {
		//y > downY + frameHeight / 2 时不处理，确定实际触屏的位置是在拖拽框内，避免拖拽快速移动误判
		if (y > downY + frameHeight / 2 || x < 0)
			return;
		
		// lastX and lastY move only when a step is accepted, so these distances are measured from
		// the last accepted point.
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);

		totalDistance += Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)); //总拖动距离增加

		// Steps under 10 px on both axes add no point; 30 px or more also add the quarter and
		// three-quarter points, so from (0,0) to (40,0) the points added are (10,0), (30,0),
		// (20,0).
		if (dx >= 10 || dy >= 10) {
			trailPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);

			if (dx >= 30 || dy >= 30) {
				points.add(new Point((int) (lastX * 3.0f + x) / 4,
						(int) (lastY * 3.0f + y) / 4));
				points.add(new Point((int) (x * 3.0f + lastX) / 4,
						(int) (y * 3.0f + lastY) / 4));
			}
			points.add(new Point((int) (lastX + x) / 2,
					(int) (lastY + y) / 2));

			lastX = x;
			lastY = y;
		}
		Paint paint;
 
		// Frames spread evenly along the points once there are at least as many points as frames:
		// with 10 points and 4 frames forward is 3, so frames 3, 2, 1 land on points 0, 3, 6 and
		// frame 0 on the newest point, 9.
		if (points.size() >= frameCount) {
			trailVisible = false;
			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			trailCanvas.drawPaint(paint);
			int forward = (int) ((points.size() - 1) / (frameCount - 1.0f));
			for (int j = frameCount - 1; j >= 0; j--) {
				int index;
				if (j == 0) {
					index = points.size() - 1;
				} else {
					index = (frameCount - 1 - j) * forward;
				}
				Point p = points.get(index);
				if (frames[j] != null)
					trailCanvas.drawBitmap(frames[j], p.x - downX, p.y - (downY - frameOffsetY), null); 
				frameIndices[j] = index;
			}
		}

		// 完成阈值
		if (totalDistance >= maxDistance && !completed) { 
			AppUtils.vibrate2(context, 100);
			callback.onIndexChanged(0); 
			completed = true;
		}
	}

	private void endDrag() {
		ThemeHelper.selectedIndex = 0;

		firstTouch = true;
		totalDistance = 0; //当触碰结束后需要重置总拖拽距离

		if (points == null)
			return;
		// points exists only after a drag started inside, so other drags never start the fade.
		hr.sendEmptyMessage(123);
	}
 
	protected final void fadeTrail() {
		// With no points left the loop ends: listeners get 3003 if the drag began inside, the
		// frames show at rest again and new drags are accepted.
		if (points == null || points.size() <= 0) {
			if (startedInside) {
				for (int i = 0; i < listeners.size(); i++) {
					DelayedAnimView dav = listeners.get(i);
					dav.handler.sendEmptyMessage(3003);
				}
			}

			trailVisible = true;
			startedInside = false;

			trailPath.lineTo(lastX, lastY);
			trailPath.reset();
			return;
		}
		trailVisible = false;
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		trailCanvas.drawPaint(paint);

		// Each pass clears the layer, draws each frame at its index clamped into the list, steps
		// that index back by 2 and removes the newest point, so the frames slide back toward the
		// start.
		try {

			int lastIndex = points.size() - 1;
			for (int k = frameCount - 1; k >= 0; k--) {
				int i = frameIndices[k];
				if (i > points.size() - 1)
					i = points.size() - 1;
				if (i < 0)
					i = 0;
				Point p = points.get(i);
				if (frames[k] != null)
					trailCanvas.drawBitmap(frames[k], p.x - downX, p.y - (downY - frameOffsetY), null);
				frameIndices[k] = i - 2;
			}
			points.remove(lastIndex);

		} catch (Exception e) {
		}
		invalidate();
		// Posted with no delay, so fade passes run one per message in a row on the handler's
		// thread.
		hr.sendEmptyMessage(123);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (points != null) {
			points.clear();
			points = null;
		}

		// Releases the trail layer and frames; frames set to null makes onDraw skip frame drawing.
		BitmapUtils.recycleBitmap(trailBitmap);

		if (frames != null) {
			for (Bitmap bmp : frames) {
				BitmapUtils.recycleBitmap(bmp);
			}
		}

		frames = null;
		context = null;
	}

	/**
	 * The list is kept by reference; each entry's handler gets the 3001 and 3003 messages.
	 */
	public final void setListeners(List<DelayedAnimView> deletedArea) {
		listeners = deletedArea;
	}

	public final void setCallback(IndexListener indexListener) {
		callback = indexListener;
	}

}
