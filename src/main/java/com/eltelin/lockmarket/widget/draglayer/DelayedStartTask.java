/*
 * Posted by the voice layer once its hand animation ends: with a callback set, it plays the
 * layer's sound when its id is positive, reports index 0, then ends the drag.
 */
package com.eltelin.lockmarket.widget.draglayer;

import com.eltelin.lockmarket.util.SoundPlayer;

final class DelayedStartTask implements Runnable {
	final GloriousVoiceDraglayer layer;

	DelayedStartTask(GloriousVoiceDraglayer layer) {
		this.layer = layer;
	}

	@Override
	public final void run() {
		if(this.layer.callback != null && this.layer.soundConfig[0][0] > 0){
			SoundPlayer.playSound(this.layer.soundConfig[0][0]);
		}
		if(this.layer.callback != null) {
			this.layer.callback.onIndexChanged(0);
			this.layer.endDrag();
		}
	}
}
