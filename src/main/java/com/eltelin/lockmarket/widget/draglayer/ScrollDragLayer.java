/*
 * Drives a swipe-to-reveal slider: a touch that starts in the left third of this layer widens the
 * scroll target's reveal to the finger's x, and a release farther than half the layer's width from
 * the down point reports index 0 to the callback. A shorter release starts a Scroller that
 * computeScroll uses to shrink the reveal back to 0. The static ThemeHelper.selectedIndex is set
 * to 1 while a drag is live and reset to 0 on release. Children that are ParticleLayout2 in mode 2
 * get particle bursts at the finger. The indicator and scroll target must both be set, or touches
 * are refused.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Scroller;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.MaskedImageView;
import com.eltelin.lockmarket.widget.ParticleLayout2;

public final class ScrollDragLayer extends BaseDragLayer {
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param paramResources
	 *            主题包资源
	 * @param paramThemeArchivePath
	 *            主题包apk路径
	 */
	public ScrollDragLayer(Context context, Resources paramResources,
			String paramThemeArchivePath) {
		super(context);
		this.context = context;
		this.downPoint = new Point(0, 0);
		this.currentPoint = new Point(0, 0);
		this.scroller = new Scroller(context);
		// A result of 0 means the theme has no "move" sound, so nothing is loaded and every later
		// start or stop of the looped sound is skipped.
		this.moveSoundId = ThemeHelper.getRawResourceId(paramResources,
				paramThemeArchivePath, "move");
		if (this.moveSoundId == 0) {

		} else {
			SoundPlayer.loadSound(paramThemeArchivePath, this.moveSoundId);
		}
	}

	private DragListener indicator = null;
	private Animation fadeAnimation = null;
	private MaskedImageView scrollTarget = null;
	private Point downPoint = null;
	private Point currentPoint = null;
	private boolean triggered = false;
	private Scroller scroller = null;
	private int moveSoundId = 0;

	/**
	 * Only ParticleLayout2 children whose getMode() returns 2 receive the point; all other
	 * children are passed over.
	 */
	private void notifyTouchChildren(int paramInt1, int paramInt2) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View localView = getChildAt(i);
			if (localView == null)
				continue;
			if (!(localView instanceof ParticleLayout2))
				continue;
			if (((ParticleLayout2) localView).getMode() != 2)
				continue;
			((ParticleLayout2) localView).emitParticles(paramInt1, paramInt2);
		}
		return;
	}

	public final boolean onTouchEvent(MotionEvent paramMotionEvent) {
		int x = (int) paramMotionEvent.getX();
		int y = (int) paramMotionEvent.getY();
		int l[] = new int[2];
		String str = "action =" + paramMotionEvent.getAction() + "   , x = " + x
				+ "   , y =" + y;
		// Returning false without both views means an ACTION_DOWN is not consumed, so Android
		// sends this layer no further events for that gesture.
		if (this.scrollTarget != null) {
			if (this.indicator != null) {
				switch (paramMotionEvent.getAction()) {
				default:
					break;
				case MotionEvent.ACTION_MOVE:
					// selectedIndex is 1 only after a down in the left third, so moves from any
					// other gesture fall through to the base class.
					if (ThemeHelper.selectedIndex != 1)
						return super.onTouchEvent(paramMotionEvent);

					this.currentPoint.set(x, y);
					this.scrollTarget.setRevealWidth(x);
					// triggered makes the vibration fire once per crossing of the half-width line;
					// moving back under the line clears it so a second crossing vibrates again.
					if (Math.abs(this.downPoint.x - x) <= getWidth() / 2) {
						if (this.triggered)
							this.triggered = false;
					} else {

						if (!this.triggered) {
							AppUtils.vibrate2(this.context, 100L);
							this.triggered = true;
						}

					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (ThemeHelper.selectedIndex != 1)
						return super.onTouchEvent(paramMotionEvent);

					this.scrollTarget.getLocationOnScreen(l);
					// Example: width 720, down at x=100 and up at x=500 gives a distance of 400,
					// which is more than 360, so the callback gets index 0.
					if (Math.abs(this.downPoint.x - x) > getWidth() / 2) {
						this.callback.onIndexChanged(0);
					} else {
						int moveX = x;
						// The reveal runs from x back to 0 over 1000 ms, e.g. from 300 by -300;
						// computeScroll applies each step.
						this.scroller.startScroll(x, 0, -moveX, 0, 1000);
						invalidate();
					}
					// The indicator was hidden and its animation saved on down, so both are
					// restored here.
					indicator.setAlpha(255);
					if (this.fadeAnimation != null) {
						indicator.startAnimation(this.fadeAnimation);
					}
					ThemeHelper.selectedIndex = 0;
					this.downPoint.set(0, 0);
					this.currentPoint.set(0, 0);
					if (!this.triggered) {
						this.triggered = false;
					}
					if (this.moveSoundId != 0) {
						SoundPlayer.stopLastStream();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// Example: width 720 accepts only downs with x from 0 to 239.
					if (x < getWidth() / 3 && x >= 0) {
						ThemeHelper.selectedIndex = 1;
						this.downPoint.set(x, y);
						this.indicator.setAlpha(0);
						// The animation is saved before clearAnimation so that it can be replayed
						// on release.
						this.fadeAnimation = this.indicator.getAnimation();
						this.indicator.clearAnimation();
						// Stops a return animation that is still running, so the next
						// computeScroll does not pull the reveal away from the finger.
						if (this.scroller.computeScrollOffset()) {
							this.scroller.abortAnimation();
						}
						if (this.moveSoundId != 0) {
							SoundPlayer.stopLastStream();
							SoundPlayer.playSoundLooped(this.moveSoundId, true);
						}
					}
					break;
				}
				{
					// The burst is placed at the finger's x and 20 px below the scroll target's
					// top edge on screen.
					if (ThemeHelper.selectedIndex == 1) {
						this.scrollTarget.getLocationOnScreen(l);
						notifyTouchChildren(x, l[1] + 20);
					}
					return super.onTouchEvent(paramMotionEvent);
				}
			}
		}
		return false;
	}

	/**
	 * While the Scroller runs, each frame copies its current x into the reveal width and
	 * invalidates again to request the next frame.
	 */
	public final void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			int currx = this.scroller.getCurrX();

			this.scrollTarget.setRevealWidth(currx);
			invalidate();
		}
	}

	public final void setIndicator(DragListener paramDragListener) {
		this.indicator = paramDragListener;
	}

	public final void setScrollTarget(MaskedImageView paramParticleImageView) {
		this.scrollTarget = paramParticleImageView;
	}

	public final void setCallback(IndexListener paramIndexListener) {
		this.callback = paramIndexListener;
	}

	private IndexListener callback = null;
}
