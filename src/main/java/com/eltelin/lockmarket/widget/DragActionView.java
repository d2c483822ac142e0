/*
 * Drives an image target that stands for a configured action, such as call or camera, on the lock
 * screen's drag layer. The constructor sorts frame elements by state into default (empty or
 * on_focused), enter and trigger drawables, and loads optional enter, exit and trigger animations.
 * start and stop switch the focused look and play the enter or exit animation. onDrop turns the
 * action name into a number and hands it to the IndexListener, after a trigger animation when one
 * is set. onSelect and onFinish restack the view and hide or restore it while another item is
 * dragged.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;
import com.eltelin.lockmarket.widget.draglayer.FourSlidingDragLayer;

public final class DragActionView extends DragListener implements Playable {
	protected Drawable defaultDrawable;				//! the drawable of the default / "on_focused" state
	/**
	 * Both come from "enter" and "trigger" frames and stay null when that state is absent or its
	 * image does not resolve.
	 */
	private Drawable enterDrawable = null;
	private Drawable triggerDrawable = null;


	private ImageView  iconView;				//! extra icon view added to the drag layer while focused

	private IndexListener dropListener = null; 	//! the listener notified with the action type on drop
	/**
	 * Set by onDrop: 0 home, 1 call, 2 sms, 3 browser, 4 camera, 5 music, 6 contacts, and -1 for
	 * any other action.
	 */
	private int actionType = -1; 				//! use to storage the intent action type
	public Animation dropAnimation;				//! the animation will be playing when the icon is dropped

	private Animation enterAnimation;
	private Animation exitAnimation;
	/**
	 * The last frame whose state is empty or on_focused. start, stop and onFinish test its
	 * showAnim and hideAnim.
	 */
	private LockerConfig.StateFrameElement dropConfig; //!< 激活区域对应的配置项
	private BaseDragLayer dragLayer = null; //!< 对应的拖拽容器

	/**
	 * Static, so one value is shared by every instance. Each drop with the browser action
	 * overwrites it with that action's uri.
	 */
	public static String browserUrl = null;

	private Context context;
	public LockerConfig.AnimActionElement config; //!< 控件的配置信息

	public DragActionView(Context context,
			LockerConfig.AnimActionElement mData, Resources resources,
			String skinPath,BaseDragLayer dragLayer) {
		super(context, mData, resources, skinPath);
		this.context = context;
		// shown comes from DragListener. Frames are read in order, so a later frame with the same
		// state replaces an earlier drawable. dropConfig is kept even when its drawable does not
		// resolve.
		if (shown && mData.frameElements != null && mData.frameElements.size() > 0) {
			for (LockerConfig.StateFrameElement f : mData.frameElements) {
				if (TextUtils.isEmpty(f.state)
						|| "on_focused".equalsIgnoreCase(f.state)) {
					Drawable drawable = ThemeHelper.getDrawableByName(
							resources, skinPath, f.src);
					dropConfig = f;
					if (drawable != null) {
						defaultDrawable = drawable;
					}
				} else if("enter".equalsIgnoreCase(f.state)){
					Drawable drawable = ThemeHelper.getDrawableByName(
							resources, skinPath, f.src);
					if(drawable != null){
						enterDrawable = drawable;
					}
				} else if("trigger".equalsIgnoreCase(f.state)){
					Drawable drawable = ThemeHelper.getDrawableByName(
							resources, skinPath, f.src);
					if(drawable != null){
						triggerDrawable = drawable;
					}
				}
			}
		}

		this.config = mData;
		// Each animation is loaded only when its name is non-empty, and otherwise stays null,
		// which skips playback.
		if (!TextUtils.isEmpty(mData.onEnterAnim)) {
			enterAnimation = ThemeHelper.loadAnimationFromPackage(context,
					resources, skinPath, mData.onEnterAnim);
		}
		if (!TextUtils.isEmpty(mData.onExitAnim)) {
			exitAnimation = ThemeHelper.loadAnimationFromPackage(context,
					resources, skinPath, mData.onExitAnim);
		}
		if (!TextUtils.isEmpty(mData.onTriggerAnim)) {
			dropAnimation = ThemeHelper.loadAnimationFromPackage(context, resources, skinPath, mData.onTriggerAnim);
		}
        this.dragLayer = dragLayer;
        
	}

	/**
	 * onDrop calls the listener directly on its non-animated paths, so it must be set before a
	 * drop.
	 */
	public final void setOnDropListener(IndexListener listener) {
		dropListener = listener;
	}
	//! Maps the configured action to an action type and passes it to the drop listener,
	//! after the drop animation when a trigger drawable and a drop animation are set.
    @Override
    public final boolean onDrop() {
    	String debugMessage = "-----------------onDrop-------------1 mData.action="+config.action;
    	// Names are matched ignoring case. An empty action leaves actionType at its previous
    	// value, which starts at -1.
    	if(config != null && !TextUtils.isEmpty(config.action)){
    		if(config.action.equalsIgnoreCase("call")){
    			actionType = 1;
    		} else if(config.action.equalsIgnoreCase("sms")){
    			actionType = 2;
    		} else if(config.action.equalsIgnoreCase("browser")){
    			actionType = 3;
    			browserUrl = config.uri;
    		} else if(config.action.equalsIgnoreCase("camera")){
    			actionType = 4;
    		} else if(config.action.equalsIgnoreCase("music")){
    			actionType = 5;
    		} else if(config.action.equalsIgnoreCase("contacts")){
    			actionType = 6;
    		} else if(config.action.equalsIgnoreCase("home")){
    			actionType = 0;
    		} else {
    			actionType = -1;
    		}
    	}
    	debugMessage = "-----------------onDrop-------------2 "+actionType;
		// Sets the static enableDrag flag on FourSlidingDragLayer before any notification.
		FourSlidingDragLayer.enableDrag = true;
		// The animated path needs both a trigger drawable and a drop animation. Otherwise the
		// listener is called at once.
		if (triggerDrawable!=null && dropAnimation != null) {
			clearAnimation();
			startAnimation(dropAnimation);
			dropAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setImageDrawable(triggerDrawable);
					// At API 14 and above the listener is called after the animation. Below that,
					// nothing is passed on from this path.
					if (Build.VERSION.SDK_INT >= 14) {
						// 帧动画播放完后再通知监听器
						if (triggerDrawable instanceof AnimationDrawable) {
							AnimationDrawable adrawable = (AnimationDrawable) triggerDrawable;
							adrawable.start();
							// The delay is the sum of frame durations. For example, frames of 100,
							// 100 and 200 ms give 400 ms, so the listener fires after one pass of
							// the frames.
							long duration = 0L;
							for (int i = 0; i < adrawable.getNumberOfFrames(); i++) {
								duration += adrawable.getDuration(i);
							}
							// A Handler made with no arguments posts to the Looper of the thread
							// running this animation callback.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (dropListener != null) {
										dropListener.onIndexChanged(actionType);
									}
								}
							}, duration);
						} else {
							dropListener.onIndexChanged(actionType);
						}
					}
				}
			});
		} else {
			dropListener.onIndexChanged(actionType);
		}
		debugMessage = "-----------------onDrop-------------3 "+actionType;
        return true;
    }

    /**
     * Writes the center in parent coordinates into pos[0] and pos[1]. For example, left 100 and
     * width 50 give x = 125. pos needs at least two slots.
     */
    public final void getCenter(int[] pos) {
		pos[0] = getLeft() + getWidth() / 2;
		pos[1] = getTop() + getHeight() / 2;
	}

    @Override
	public final void start() {
		// If the focused state has an enter or exit anim, a separate icon view showing
		// defaultDrawable is added to the drag layer, and this view's image is left unchanged.
		// stop and onFinish remove it under the same test, so all three tests must stay in
		// step.
		if(dropConfig!=null && (dropConfig.showAnim!=null || dropConfig.hideAnim!=null)){
			iconView = new ImageView(context);
			ThemeHelper.bindElement(iconView, dropConfig);
			iconView.setImageDrawable(defaultDrawable);
			dragLayer.addView(iconView);
		} else if(enterDrawable != null){
			setImageDrawable(enterDrawable);
		} else {
			setImageDrawable(defaultDrawable);
		}
	    // Gives a 100 ms vibration each time the target becomes active.
	    AppUtils.vibrate2(context, 100L);
        if (enterAnimation != null) {
			startAnimation(enterAnimation);
		} 
	}

    /**
     * If the dragged source is a ButtonWidget whose action matches this one ignoring case, the
     * view is removed and re-added so it becomes the last child of dragLayer.
     */
    @Override
    public final void onSelect(LockStateListener source) {
        super.onSelect(source);
        
        // The cast requires every selection source to be a View.
        final View v = (View) source;
        if (v instanceof ButtonWidget) {
        	ButtonWidget side = (ButtonWidget) v;
        	LockerConfig.RestrictedAreaElement el =  side.element;
        	if(el.action!=null && el.action.equalsIgnoreCase(config.action)){
        		// 让当前状态图标位于其它图标之上
        		dragLayer.removeView(this);
        		dragLayer.addView(this);
        	}
        }
        // This label test is case-sensitive, unlike the action match above. onFinish makes the
        // view visible again.
        if(!TextUtils.isEmpty(ButtonWidget.SideMenuLabels) && !TextUtils.isEmpty(config.action) && 
        		!ButtonWidget.SideMenuLabels.equals(config.action)){
        	setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same showAnim/hideAnim test as start, so it removes only the icon view that start
     * added, then returns to the normal image.
     */
    @Override
	public final void stop() {
		if (dropConfig!=null && (dropConfig.showAnim != null || dropConfig.hideAnim != null)) {
			dragLayer.removeView(iconView);
		} 
		// normalDrawable comes from DragListener.
		setImageDrawable(normalDrawable);
		// The exit animation plays only when one was loaded from onExitAnim.
		if (exitAnimation != null) {
			startAnimation(exitAnimation);
		} 
	}

    /**
     * Removes start's icon view under the same test and makes the view visible again before
     * DragListener's own handling.
     */
    @Override
    public final void onFinish() {
    	if (dropConfig != null && (dropConfig.showAnim != null || dropConfig.hideAnim != null)) {
    		dragLayer.removeView(iconView);
    	} 
        // Undoes the hiding that onSelect may have done.
        if (getVisibility()!=VISIBLE) {
        	setVisibility(VISIBLE);
        }
        // Called last, after the icon is removed and visibility is restored.
        super.onFinish();
    }
}
