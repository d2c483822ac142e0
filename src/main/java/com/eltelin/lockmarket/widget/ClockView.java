/*
 * Draws an analog clock from three hand images, each in its own ImageView stacked inside this
 * RelativeLayout. The first onDraw calls updateTime, which reads the current time and turns the
 * hour and minute hands. On its first run it also sets the second hand and starts a one-second
 * Timer whose task posts to tickHandler, which moves the second hand on the handler's thread.
 * Attaching registers a receiver for time tick, time change and time zone change that calls
 * updateTime again. Detaching undoes all of this and removes the children, which the next attach
 * adds back.
 */
package com.eltelin.lockmarket.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 指针时钟。
 * <br>使用2种方式旋转，SDK > 11 时使用setRotation方式，否则使用RotateAnimation方式
 */
public final class ClockView extends RelativeLayout {

	/**
	 * loadHands compares the tags with equalsIgnoreCase, so "Hour" or "HOUR" also selects the hour
	 * hand.
	 */
	private final String hourKey = "hour";
	private final String minuteKey = "minute";
	private final String secondKey = "second";

	private ImageView hourView, minuteView, secondView;
	private Drawable hourDrawable, minuteDrawable, secondDrawable;

	/**
	 * Scratch pivot values that updateTime reuses for each hand in turn, so after a call they hold
	 * the last hand's pivot.
	 */
	private float pivotX = 0, pivotY = 0;

	/**
	 * hour comes from HOUR_OF_DAY (0 to 23); second is advanced by tickHandler without wrapping,
	 * and 60 gives 360 degrees, the same angle as 0.
	 */
	private int hour, minute, second;

	private LockerConfig.ElementGroup config;
	/**
	 * Result of bindElement; it gates the centering rule here and the hand layout and receiver in
	 * onAttachedToWindow.
	 */
	private boolean ready;

	private BroadcastReceiver timeReceiver;

	public ClockView(Context context, LockerConfig.ElementGroup clock, Resources resources, String packageName) {
		super(context);

		config = clock;
		ready = ThemeHelper.bindElement(this, clock);
		// A layout without a background skips onDraw, which starts the hands.
		setWillNotDraw(false);

		hourView = new ImageView(context);
		minuteView = new ImageView(context);
		secondView = new ImageView(context);
		addView(hourView);
		addView(minuteView);
		addView(secondView);

		// When ready with gravity null or "0", getLayoutParams must return
		// RelativeLayout.LayoutParams, or the cast fails.
		if (ready && (config.gravity == null || config.gravity.equals("0"))) {
			LayoutParams params = (LayoutParams) getLayoutParams();
			params.addRule(CENTER_HORIZONTAL);
			params.topMargin = ThemeHelper.currentIndex;
			setLayoutParams(params);
		}
		
		if (!TextUtils.isEmpty(config.background))
			setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, config.background));

		// A later frame element with the same tag replaces the earlier drawable; a hand with no
		// matching tag keeps a null drawable.
		loadHands(resources, packageName);
	}

	private void loadHands(Resources resources, String packageName) {
		if (config.frameElements != null && config.frameElements.size() != 0) {
			for (LockerConfig.StateFrameElement si : config.frameElements) {
				if (!TextUtils.isEmpty(si.tag)) {
					if (si.tag.equalsIgnoreCase(hourKey)) {
						hourDrawable = ThemeHelper.getDrawableByName(resources, packageName, si.src);
						hourView.setImageDrawable(hourDrawable);
					} else if (si.tag.equalsIgnoreCase(minuteKey)) {
						minuteDrawable = ThemeHelper.getDrawableByName(resources, packageName, si.src);
						minuteView.setImageDrawable(minuteDrawable);
					} else if (si.tag.equalsIgnoreCase(secondKey)) {
						secondDrawable = ThemeHelper.getDrawableByName(resources, packageName, si.src);
						secondView.setImageDrawable(secondDrawable);
					}
				}
			}
		}
	}


	/**
	 * True until the first draw after construction or after a detach, so each attach triggers one
	 * updateTime from onDraw.
	 */
	private boolean initPending = true;
	
	@Override
	protected final void onDraw(Canvas canvas) {
		// By the time onDraw runs the children are measured, so the pivots updateTime takes from
		// the measured sizes are real.
		if (initPending) {
			updateTime();
			initPending = false;
		}
		super.onDraw(canvas);
	}

	/**
	 * Keeps one Timer alive; later updateTime calls from broadcasts refresh hour, minute and the
	 * second count, not the timer.
	 */
	private boolean timerStarted = false;
	/** 更新当前时间，在第一次绘制和收到时间变化广播的时候调用。  */
	private void updateTime() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);

		// Integer division before the float assignment: a 41 px wide hand gives a pivot of 20.
		pivotX = hourView.getMeasuredWidth() / 2;
		pivotY = hourView.getMeasuredHeight() / 2;
		//sdk > 11，setRotation方式
		if (Build.VERSION.SDK_INT > 11) {
			hourView.setPivotX(pivotX);
			hourView.setPivotY(pivotY);

			// 30 degrees per hour plus half a degree per minute: 14:30 gives 14*30 + 30*0.5 = 435,
			// the same angle as 75, where 2:30 sits on a 12-hour dial.
			hourView.setRotation(hour * 30 + minute * 0.5f);

			pivotX = minuteView.getMeasuredWidth() / 2;
			pivotY = minuteView.getMeasuredHeight() / 2;
			minuteView.setPivotX(pivotX);
			minuteView.setPivotY(pivotY);
			minuteView.setRotation(minute * 6);

			if (!timerStarted) {
				timerStarted = true;
				pivotX = secondView.getMeasuredWidth() / 2;
				pivotY = secondView.getMeasuredHeight() / 2;
				secondView.setPivotX(pivotX);
				secondView.setPivotY(pivotY);
				secondView.setRotation(second * 6);

				// The task runs on the Timer's thread, so it only posts what=1, which tickHandler
				// treats as the setRotation path.
				tickTask = new TimerTask() {
					@Override
					public void run() {
						tickHandler.sendEmptyMessage(1);
					}
				};
				tickTimer = new Timer();
				// Delay 0, period 1000 ms: the first tick runs at once, then one per second.
				tickTimer.schedule(tickTask, 0, 1000);
			}
		} else { //旧版本，sdk <= 11，RotateAnimation方式
			RotateAnimation ra = null;

			// Each animation starts from 0 and fillAfter keeps its end angle; the pivot here is
			// still the one taken from hourView above.
			ra = new RotateAnimation(0, hour * 30 + minute * 0.5f, pivotX, pivotY);
			ra.setFillAfter(true);
			hourView.startAnimation(ra);

			// On this path the minute pivot comes from the drawable's intrinsic size rather than
			// the measured size.
			pivotX = minuteDrawable.getIntrinsicWidth() / 2;
			pivotY = minuteDrawable.getIntrinsicHeight() / 2;
			ra = new RotateAnimation(0, minute * 6, pivotX, pivotY);
			ra.setFillAfter(true);
			minuteView.startAnimation(ra);

			if (!timerStarted) {
				timerStarted = true;
				pivotX = secondView.getMeasuredWidth() / 2;
				pivotY = secondView.getMeasuredHeight() / 2;
				ra = new RotateAnimation(0, second * 6, pivotX, pivotY);
				ra.setFillAfter(true);
				secondView.startAnimation(ra);

				tickTask = new TimerTask() {
					@Override
					public void run() {
						// what=2 selects the RotateAnimation branch in tickHandler.
						tickHandler.sendEmptyMessage(2);
					}
				};
				tickTimer = new Timer();
				tickTimer.schedule(tickTask, 0, 1000);
			}
		}

		invalidate();
	}

	public final boolean isLoaded() {
		return ready;
	}

	/**
	 * Consumes every touch, so none pass to views behind the clock.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size offered by both specs whatever their mode; super.onMeasure then
		// measures the hands.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// onDetachedFromWindow removed the children, so a re-attach adds them back in the same
		// order, second hand on top.
		if (hourView.getParent() == null) {
			addView(hourView);
			addView(minuteView);
			addView(secondView);
		}

		if (ready) {
			// One shared params object places all three hands at the same centered spot, so they
			// overlap and turn about their own centers.
			LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			hourView.setLayoutParams(rp);
			minuteView.setLayoutParams(rp);
			secondView.setLayoutParams(rp);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// Null check stops a second registration; onDetachedFromWindow clears the field so the
			// next attach registers again.
			if (timeReceiver == null) {
				timeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// TIME_TICK arrives once a minute, so hour, minute and the second count
						// are resynced from the Calendar each minute.
						updateTime();
					}
				};
				getContext().registerReceiver(timeReceiver, intentFilter);
			}
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
			timeReceiver = null;
		}

		super.onDetachedFromWindow();
		
		hourView.clearAnimation();
		minuteView.clearAnimation();
		secondView.clearAnimation();
		
		if (tickTask != null) {
			tickTask.cancel();
			tickTask = null;
		}
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}
		// Resetting both flags lets the next attach and draw restart the timer and the rotations
		// from scratch.
		timerStarted = false;
		initPending = true;
		
		removeAllViews();
	}

	private TimerTask tickTask;
	private Timer tickTimer;

	/**
	 * Created with the no-argument constructor, so it runs on the thread that built this view.
	 */
	private Handler tickHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1: //rotation
					second++;
					secondView.setRotation(second * 6);
					break;
				case 2: //RotateAnimation
					second++;
					// Each tick makes a new animation from 0 to the full angle, because fillAfter
					// holds only the latest end angle.
					RotateAnimation animation = new RotateAnimation(0, (second * 6), secondView.getMeasuredWidth() / 2, secondView.getMeasuredHeight() / 2);
					animation.setFillAfter(true);
					secondView.startAnimation(animation);
					break;
			}

		}

	};

}
