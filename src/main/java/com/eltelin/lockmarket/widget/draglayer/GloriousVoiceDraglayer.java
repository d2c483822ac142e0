/*
 * Full-screen lock layer driven by a horizontal swipe instead of by dragging a widget. A press
 * inside a touch rectangle arms the gesture. A move of more than 70 px right plays the left-hand
 * frame animation and more than 70 px left plays the right-hand one, and either also hides the
 * auxiliary views. After the hand animation's total frame time, the base image is swapped and the
 * face animation starts; after the sound delay, DelayedStartTask plays the sound, reports index 0
 * and ends the drag. The public view fields are not set here, and any left null are skipped.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;

public class GloriousVoiceDraglayer extends BaseDragLayer implements ItemChangeListener {

	private static String TAG = GloriousVoiceDraglayer.class.getSimpleName();
	
	/**
	 * Package-private so that DelayedStartTask can read it; while it is null, that task neither
	 * plays the sound nor ends the drag.
	 */
	IndexListener callback = null;
	
	public final void setCallback(IndexListener callback){
		this.callback = callback;
	}
	
	public ImageView rightHandView = null;
	public ImageView faceView = null;
	public ImageView baseView = null;
	public ImageView hintView = null;//提示用户表情框
	public ClockView2 bubbleView = null;//锁屏时消失
	public ImageView sideView = null;//半途中消失
	public ImageView dismissView = null;//半途中消失
	public ImageView startView = null;//半途中消失
	public PlaceholderTextView leftBadge = null;//半途中消失;
	public PlaceholderTextView rightBadge= null;//半途中消失;
	public BadgeWidget tipView = null;//半途中消失;

	
	private Resources resources;
	private String themeName;
	
	private AnimationDrawable rightHandAnim = null;
	private AnimationDrawable leftHandAnim = null;
	private AnimationDrawable faceAnim = null;
	
	
	private Drawable rightHandDrawable = null;
	private Drawable leftHandDrawable = null;
	private Drawable faceDrawable = null;
	private Drawable baseDrawable = null;
	


	// 动画是否在播放
	private boolean animating = false;
	
	
	/**
	 * Raw screen coordinates of the press, in the same screen space as the touch rectangle.
	 */
	private int downX;
	private int downY;
	private int rawX;
	private int rawY;
	/**
	 * Set only by a press inside the rectangle while no animation runs; cleared on up and cancel.
	 */
	private boolean dragStarted = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {		
		rawX = (int)ev.getRawX();
		rawY = (int)ev.getRawY();
		
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = rawX;
			downY = rawY;
			
			// Every press begins the drag, even outside the rectangle; only dragStarted depends on
			// the hit test.
			if(!animating && downX>=touchLeft && downX<=(touchLeft+touchWidth)
					&& downY>=touchTop  && downY<=(touchHeight+touchTop)){
				dragStarted = true;
			}
			beginDrag(null);
		    break;
		case MotionEvent.ACTION_MOVE:
			// A rightward swipe uses the left-hand drawable and a leftward one the right-hand
			// drawable. A started animation sets animating, which nothing in this class clears, so
			// only the first qualifying move plays anything.
			if(dragStarted && (rawX-downX) > 70 && !animating){
				hideViews();
				resolveBackground();
			}
			if(dragStarted && (rawX-downX) < -70 && !animating){
				hideViews();
				playRightHandedAnim();
			}
		    break;
		// Up does not end the drag; only cancel or DelayedStartTask does.
		case MotionEvent.ACTION_UP:
			dragStarted = false;
			downX = 0;
			downY = 0;
		    break;
		case MotionEvent.ACTION_CANCEL:
			dragStarted = false;
			endDrag();
		    break;
		}
		super.onTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming to this layer.
		return true;
	}
	
	
	private void resolveBackground() {
		int temp = 0;
		// A layer built with the AttributeSet constructor has no drawables, so this returns before
		// soundConfig, which stays null there, is read.
		if (null == rightHandView || null == leftHandDrawable) {
			return;
		}
		animating = true;
		rightHandView.setImageDrawable(null);
		rightHandView.setBackgroundDrawable(leftHandDrawable);				
		rightHandView.clearAnimation();
		// The background must be an AnimationDrawable, otherwise this cast fails.
		leftHandAnim = (AnimationDrawable)rightHandView.getBackground();
		leftHandAnim.start();
		
		// temp totals the frame durations, for example three frames of 100 ms give 300, so the
		// follow-up runs when one pass ends. The hint is hidden at once, and only if there are at
		// least two frames.
		for (int i = 0; i < leftHandAnim.getNumberOfFrames(); i ++ ) {
			temp = temp + leftHandAnim.getDuration(i);
			if (i == 1) {
				if (hintView != null) {
					hintView.setVisibility(View.GONE);
				}
			}
		}
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (baseView != null && baseDrawable != null) {
					baseView.setImageDrawable(baseDrawable);
				}
				// The sound task is posted before the face check, so index 0 is reported even
				// without a face animation. The delay is soundConfig[0][1], 1000 ms from the theme
				// constructor.
				new Handler().postDelayed(new DelayedStartTask(GloriousVoiceDraglayer.this), soundConfig[0][1]);
				if (null == faceView || null == faceDrawable) {
					return;
				}
				faceView.setImageDrawable(null);
				faceView.setBackgroundDrawable(faceDrawable);				
				faceView.clearAnimation();
				faceAnim = (AnimationDrawable)faceView.getBackground();
				faceAnim.start();
			}
		}, temp);		
	}
	
	private void playRightHandedAnim() {
		int temp = 0;
		// Same sequence as resolveBackground, using the right-hand drawable.
		if (null == rightHandView || null == rightHandDrawable) {
			return;
		}
		animating = true;
		rightHandView.setImageDrawable(null);
		rightHandView.setBackgroundDrawable(rightHandDrawable);				
		rightHandView.clearAnimation();
		rightHandAnim = (AnimationDrawable)rightHandView.getBackground();
		rightHandAnim.start();
		
		for (int i = 0; i < rightHandAnim.getNumberOfFrames(); i ++ ) {
			temp = temp + rightHandAnim.getDuration(i);
			if (i == 1) {
				if (hintView != null) {
					hintView.setVisibility(View.GONE);
				}
			}
		}
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (baseView != null && baseDrawable != null) {
					baseView.setImageDrawable(baseDrawable);
				}
				new Handler().postDelayed(new DelayedStartTask(GloriousVoiceDraglayer.this), soundConfig[0][1]);
				if (null == faceView || null == faceDrawable) {
					return;
				}
				faceView.setImageDrawable(null);
				faceView.setBackgroundDrawable(faceDrawable);				
				faceView.clearAnimation();
				faceAnim = (AnimationDrawable)faceView.getBackground();
				faceAnim.start();
			}
			
		}, temp);
	}

	public GloriousVoiceDraglayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public GloriousVoiceDraglayer(Context context, Resources resources, String themeName) {
		super(context);
		this.context = context;
		this.resources = resources;
		this.themeName = themeName;
		// The drawables are looked up by name in the given theme's resources.
		rightHandDrawable = ThemeHelper.getDrawableByName(this.resources, this.themeName, "right_handed_anim");
		leftHandDrawable = ThemeHelper.getDrawableByName(this.resources, this.themeName, "left_handed_anim");
		faceDrawable = ThemeHelper.getDrawableByName(this.resources, this.themeName, "face_motion_anim");
		baseDrawable = ThemeHelper.getDrawableByName(this.resources, this.themeName, "base2");
		
        // The touch rectangle is scaled from a 1296x1440 reference layout. Example: a 1080x1920
        // screen gives left 30, top 900, width 1005 and height 420.
        touchLeft = (int)(36/1296.0*ThemeHelper.getPixelWidth());
        touchTop = (int)(675/1440.0*ThemeHelper.getPixelHeight());
        touchWidth = (int)(1206/1296.0*ThemeHelper.getPixelWidth());
        touchHeight = (int)(315/1440.0*ThemeHelper.getPixelHeight());
        
		soundConfig = new int[1][2];
		int [][] sound = new int[1][2];
		sound[0][0] = ThemeHelper.getRawResourceId(this.resources, this.themeName, "naying01");
		// Delay in ms between the face animation starting and the sound task running.
		sound[0][1] = 1000;// 延迟
		// A non-positive id skips loading, and DelayedStartTask makes the same check before
		// playing.
		if(sound[0][0] > 0){
			SoundPlayer.loadSound(themeName,
					sound[0][0]);
		}
		soundConfig = sound;
        
	}
	
	private int touchLeft = 0;
	private int touchTop = 0;
	private int touchWidth = 0;
	private int touchHeight= 0;

	// 声音资源及其延迟
	int[][] soundConfig;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Shared with onItemChanged; i is null for presses on the layer itself.
	 */
	private void beginDrag(LockStateListener i) {
		ThemeHelper.selectedIndex = 1;
		dragging = true;
		for (SelectionListener callback : dragCallbacks) {
			callback.onSelect(i);
		}
	}
	
	@Override
	public final void onItemChanged(LockStateListener i, int offsetW, int offsetH) {
		beginDrag(i);
	}
	
	@Override
	final public void endDrag() {
		// Only the shared selection flag and dragging are reset, and no listeners are told.
		ThemeHelper.selectedIndex = 0;
		dragging = false;
	}
	
	private void hideViews() {
		if (null != bubbleView) {
			bubbleView.setVisibility(View.GONE);
		}
		if (null != dismissView) {
			dismissView.setVisibility(View.GONE);
		}
		if (null != leftBadge) {
			leftBadge.setVisibility(View.GONE);
		}
		if (null != startView) {
			startView.setVisibility(View.GONE);
		}
		if (null != rightBadge) {
			rightBadge.setVisibility(View.GONE);
		}
		if (null != tipView) {
			tipView.setVisibility(View.GONE);
		}
		if (null != sideView) {
			sideView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
}
