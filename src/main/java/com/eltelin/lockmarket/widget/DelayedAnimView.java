package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import com.eltelin.lockmarket.config.LockerConfig;

/**
 * Drag view whose dismiss and exit animations are driven by messages posted to its handler.
 */
public final class DelayedAnimView extends DragListener {
	
	public DelayedAnimView(Context context, LockerConfig.ActionElement config,
			Resources resources, String packageName) {
		super(context, config, resources, packageName);
	}

	/**
	 * 3001 plays the dismiss animation and then hides the view through alpha; 3003 restores alpha
	 * and plays the exit animation. Other codes are ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 3001:
				if (dismissAnimation != null) { // Then disappear
					startAnimation(dismissAnimation);
					dismissAnimation.setAnimationListener(
							new Animation.AnimationListener(){
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									// Alpha 0 keeps the view hidden after the dismiss animation
									// ends, until 3003 restores it.
									setAlpha(0);
								}
							});
				}
				break;
			case 3003:
				if (exitAnimation != null) {
					setAlpha(255);
					startAnimation(exitAnimation);
				}
				break;
			default:break;
			}
		}
	};

}
