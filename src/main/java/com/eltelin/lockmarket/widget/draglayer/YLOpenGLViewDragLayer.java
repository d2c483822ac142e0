/*
 * Follows a drag to decide what an unlock broadcast should trigger. A down picks the Playable drop
 * target under the finger and measures drag distance from that target's centre, or from the touch
 * point when there is none. An up after a drag longer than dragThreshold with no target looks one
 * up at (0,0). While the layer is attached, a receiver for the unlock broadcast calls onDrop on
 * the current target, or reports index 0 to the callback when there is no target. Every event is
 * also forwarded to touchTarget first.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.Playable;
import com.eltelin.lockmarket.widget.DragActionView;

public class YLOpenGLViewDragLayer extends BaseDragLayer {
	public YLOpenGLViewDragLayer(Context paramContext) {
		super(paramContext);
	}

	public YLOpenGLViewDragLayer(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	private final String TAG = "YLOpenGLViewDragLayer";
	private float dragDistance;
	public float dragThreshold = 201.0F;
	private float startX;
	private float startY;
	public View touchTarget = null;

	public final void setCallback(IndexListener paramIndexListener) {
		this.callback = paramIndexListener;
	}

	private IndexListener callback = null;

	public boolean onTouchEvent(MotionEvent event) {
		int i = (int) event.getX();
		int j = (int) event.getY();
		this.touchX = i;
		this.touchY = j;

		if (this.touchTarget != null) {
			this.touchTarget.onTouchEvent(event);
		}

		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			this.dragDistance = 0.0f;
			// findDropTarget fills location as a side effect; any target found is cast to
			// DragActionView to read its centre.
			this.dragTarget = findDropTarget(i, j, this.location);
			if (this.dragTarget != null) {
				int[] paramArrayOfInt = new int[2];
				((DragActionView) this.dragTarget).getCenter(paramArrayOfInt);

				this.startX = paramArrayOfInt[0];
				this.startY = paramArrayOfInt[1];
				break;
			}
			this.startX = i;
			this.startY = j;
			break;
		case MotionEvent.ACTION_UP:
			// Only a drag longer than 201 px by default, with no target picked on down, falls back
			// to the target at (0,0).
			if ((this.dragDistance > this.dragThreshold)
					&& (this.dragTarget == null)) {
				this.dragTarget = findDropTarget(0, 0, this.location);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: start (100,100) and finger (160,180) give a distance of 100.
			float f = (float) Math.hypot(i - this.startX, j - this.startY);
			// dragDistance changes only when the new distance differs by more than 0.5 px in
			// either direction, which filters out jitter below that size.
			float d = this.dragDistance - f;
			if (d > 0.5f) {
				dragDistance = f;
			}

			if (d < -0.5f) {
				dragDistance = f;
				break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragDistance = 0.0f;
			break;
		}

		return super.onTouchEvent(event);
	}

	private final int[] location = new int[2];
	private Playable dragTarget = null;

	protected void onDetachedFromWindow() {
		// The receiver is cleared after unregistering so that a second detach does not unregister
		// it again.
		if (this.unlockReceiver != null) {
			this.context.unregisterReceiver(this.unlockReceiver);
			this.unlockReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.unlockReceiver = new UnlockReceiver();
		IntentFilter localIntentFilter = new IntentFilter(
				"com.eltelin.gl.unlock");
		// Registered with a broadcast permission, so only senders that hold it reach onReceive.
		if (this.unlockReceiver != null)
			this.context.registerReceiver(this.unlockReceiver,
					localIntentFilter, "com.eltelin.unlock.babaqunaer.independent.permission.BROADCAST", null);
	}

	private UnlockReceiver unlockReceiver = null;

	final class UnlockReceiver extends BroadcastReceiver {
		UnlockReceiver() {
		}

		public final void onReceive(Context paramContext, Intent paramIntent) {
			if (YLOpenGLViewDragLayer.this.dragTarget != null) {
				YLOpenGLViewDragLayer.this.dragTarget.onDrop();
				return;
			}

			// With no drop target picked, the callback must already be set when the broadcast
			// arrives.
			YLOpenGLViewDragLayer.this.callback.onIndexChanged(0);
		}
	}
}
