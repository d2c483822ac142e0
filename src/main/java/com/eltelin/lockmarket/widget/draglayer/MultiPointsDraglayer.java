/*
 * Runs a tap-sequence lock screen layer. When attached, it registers for screen on/off broadcasts,
 * looks up seven named sound clips and the open/closed drawables for two mode buttons, and
 * schedules the hint to fade. Each press on a DragActionView is matched by its config tag: sound
 * tags play their clip and, in unlock mode, count a tap, while the two state tags switch between
 * unlock and game mode and reset the count. The third counted tap moves to the over mode and posts
 * a message that reports index 0 to the IndexListener and unregisters the receiver. The unlock,
 * game and hint views must be supplied through their setters before attachment.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.PlaceholderTextView;

public final class MultiPointsDraglayer extends BaseDragLayer {
	private final String     tag             = "MultiPointDraglayer";
	/**
	 * Scratch array handed to findDropTarget on each press.
	 */
	private final int[]      location        = new int[2];
	/**
	 * Raw sound ids resolved in onAttachedToWindow; a value of 0 or less means the theme lacks
	 * that clip, so its load and play calls are skipped.
	 */
	private int              ltId            = 0;
	private int              lbId            = 0;
	private int              centerId        = 0;
	private int              rtId            = 0;
	private int              rbId            = 0;
	private int              qiaLeftId       = 0;
	private int              qiaRightId      = 0;
	/**
	 * Tags compared with each pressed view's config tag; the first seven also name raw sound
	 * resources, and the last two switch modes.
	 */
	private final String     ltName          = "gu_lt";
	private final String     lbName          = "gu_lb";
	private final String     centerName      = "gu_center";
	private final String     rtName          = "gu_rt";
	private final String     rbName          = "gu_rb";
	private final String     qiaLeftName     = "qia_left";
	private final String     qiaRightName    = "qia_right";
	private final String     unlockStateName = "state_unlock";
	private final String     gameStateName   = "state_game";
	private DragActionView   unlockView;
	private DragActionView   gameView;
	private PlaceholderTextView   hintView;
	private Drawable         unlockOpenDrawable;
	private Drawable         unlockCloseDrawable;
	private Drawable         gameOpenDrawable;
	private Drawable         gameCloseDrawable;
	/**
	 * Taps on sound views counted in unlock mode; reset on a mode switch and on screen-on.
	 */
	private int              clickCount;
	private Mode             mode;
	/**
	 * Lets the receiver be unregistered at most once, either by message 1 or on detach.
	 */
	private boolean          receiverRegistered;

	/**
	 * Screen-on resets the tap count and schedules the hint to fade 3 s later; screen-off is
	 * received but changes nothing.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

												 @Override
												 public void onReceive(Context context, Intent intent) {
													 String action = intent.getAction();
													 if (action.equals(Intent.ACTION_SCREEN_ON)) {
														 clickCount = 0;
														 handler.sendEmptyMessageDelayed(
																 2, 3000);
													 } else if (action
															 .equals(Intent.ACTION_SCREEN_OFF)) {

													 }
												 }
											 };

	/**
	 * Message 1 ends the sequence and message 2 hides the hint; both are posted with delays from
	 * the code below.
	 */
	Handler                  handler         = new Handler() {
												 @Override
												 public void handleMessage(Message msg) {
													 if (msg.what == 1) {
														 dragListener
																 .onIndexChanged(0);
														 // The receiver is nulled after unregistering, so
														 // onDetachedFromWindow then skips its own
														 // unregister.
														 if (context != null
																 && screenReceiver != null
																 && receiverRegistered) {
															 context.unregisterReceiver(screenReceiver);
															 screenReceiver = null;
															 receiverRegistered = false;
														 }
													 } else if (msg.what == 2) {
														 // View.setAlpha exists only from API 11, so older
														 // versions hide the hint by setting its text color
														 // to Color.alpha(0), which is 0, a fully transparent
														 // color.
														 if (Build.VERSION.SDK_INT <= 10) {
															 hintView.setTextColor(Color.alpha(0));
														 }else{
															 hintView.setAlpha(0);
														 }
													 }
												 }

											 };

	public MultiPointsDraglayer(Context context) {
		super(context);
		this.context = context;
		// A new layer starts counting taps at once.
		mode = Mode.unlock;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(screenReceiver, localIntentFilter);
		receiverRegistered = screenReceiver != null;
		ltId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				ltName);
		lbId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				lbName);
		centerId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				centerName);
		rtId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				rtName);
		rbId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				rbName);
		qiaLeftId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				qiaLeftName);
		qiaRightId = ThemeHelper.getRawResourceId(resources, resourcePackage,
				qiaRightName);
		// A clip is preloaded only when its id was found, matching the guard before each
		// playSound.
		if (ltId > 0) {
			SoundPlayer.loadSound(resourcePackage, ltId);
		}
		if (lbId > 0) {
			SoundPlayer.loadSound(resourcePackage, lbId);
		}
		if (centerId > 0) {
			SoundPlayer.loadSound(resourcePackage, centerId);
		}
		if (rtId > 0) {
			SoundPlayer.loadSound(resourcePackage, rtId);
		}
		if (rbId > 0) {
			SoundPlayer.loadSound(resourcePackage, rbId);
		}
		if (qiaLeftId > 0) {
			SoundPlayer.loadSound(resourcePackage, qiaLeftId);
		}
		if (qiaRightId > 0) {
			SoundPlayer.loadSound(resourcePackage, qiaRightId);
		}
		unlockOpenDrawable = ThemeHelper.getDrawableByName(resources,
				resourcePackage, "unlock_open");
		unlockCloseDrawable = ThemeHelper.getDrawableByName(resources,
				resourcePackage, "unlock_close");
		gameOpenDrawable = ThemeHelper.getDrawableByName(resources,
				resourcePackage, "game_open");
		gameCloseDrawable = ThemeHelper.getDrawableByName(resources,
				resourcePackage, "game_close");
		// Shows unlock mode as active; requires setUnlockView and setGameView to have been called.
		unlockView.setBackgroundDrawable(unlockOpenDrawable);
		gameView.setBackgroundDrawable(gameCloseDrawable);
		clickCount = 0;
		handler.sendEmptyMessageDelayed(2, 3000);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a drag is in progress, every event is intercepted so this layer's onTouchEvent
		// sees the whole gesture.
		boolean flag = !dragging ? super.onInterceptTouchEvent(ev) : true;
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		// After the third tap, touches go straight to the base class, with no sounds or mode
		// switches.
		if (mode == Mode.over) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the press is examined; move and up events fall through to the base class.
			Playable target = findDropTarget(touchX, touchY, location);
			if (target == null || !(target instanceof DragActionView)) {
				break;
			}
			DragActionView dragActionView = (DragActionView) target;			
			if (ltName.equals(dragActionView.config.tag)) {
				if (ltId > 0) {
					SoundPlayer.playSound(ltId);
				}
				resolveBackground();
			} else if (lbName.equals(dragActionView.config.tag)) {
				if (lbId > 0) {
					SoundPlayer.playSound(lbId);
				}
				resolveBackground();
			} else if (centerName.equals(dragActionView.config.tag)) {
				if (centerId > 0) {
					SoundPlayer.playSound(centerId);
				}
				resolveBackground();
			} else if (rtName.equals(dragActionView.config.tag)) {
				if (rtId > 0) {
					SoundPlayer.playSound(rtId);
				}
				resolveBackground();
			} else if (rbName.equals(dragActionView.config.tag)) {
				if (rbId > 0) {
					SoundPlayer.playSound(rbId);
				}
				resolveBackground();
			} else if (qiaLeftName.equals(dragActionView.config.tag)) {
				if (qiaLeftId > 0) {
					SoundPlayer.playSound(qiaLeftId);
				}
				resolveBackground();
			} else if (qiaRightName.equals(dragActionView.config.tag)) {
				if (qiaRightId > 0) {
					SoundPlayer.playSound(qiaRightId);
				}
				resolveBackground();
			} else if (unlockStateName.equals(dragActionView.config.tag)) {
				mode = Mode.unlock;
				unlockView.setBackgroundDrawable(unlockOpenDrawable);
				gameView.setBackgroundDrawable(gameCloseDrawable);
				clickCount = 0;
			} else if (gameStateName.equals(dragActionView.config.tag)) {
				mode = Mode.game;
				unlockView.setBackgroundDrawable(unlockCloseDrawable);
				gameView.setBackgroundDrawable(gameOpenDrawable);
				clickCount = 0;
			}
			// Checked after every press. Example: in unlock mode, presses on gu_lt, gu_center and
			// gu_rb raise clickCount to 1, 2 and 3; the third press sets over and message 1 fires
			// 300 ms later.
			if (clickCount >= 3) {
				mode = Mode.over;
				handler.sendEmptyMessageDelayed(1, 300);
			}
			break;
		}
		return super.onTouchEvent(event);

	}

	// Counts taps only while in unlock mode
	private void resolveBackground() {
		if (mode == Mode.unlock) {
			clickCount += 1;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Skips the call when message 1 already unregistered and nulled the receiver.
		if (receiverRegistered && screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void addDragListener(DragListener dragListener) {
		// Listeners go into the inherited dragListeners list; completion is reported only to the
		// IndexListener below.
		dragListeners.add(dragListener);
	}

	/**
	 * Receives onIndexChanged(0) when the sequence completes; it is used without a null check, so
	 * it must be set before the third tap.
	 */
	private IndexListener dragListener = null;

	public void setDragListener(IndexListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setUnlockView(DragActionView unlockView) {
		this.unlockView = unlockView;
	}

	public void setGameView(DragActionView gameView) {
		this.gameView = gameView;
	}

	/**
	 * Used by message 2, which first fires 3 s after attachment or screen-on.
	 */
	public void setHintView(PlaceholderTextView hintView) {
		this.hintView = hintView;
	}

	/**
	 * In unlock mode taps are counted, in game mode they are ignored, and over ends the layer's
	 * touch handling.
	 */
	private enum Mode {
		unlock, game, over
	};
}
