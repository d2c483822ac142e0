/*
 * Callback contract for a start event, integer progress values and an end event.
 */
package com.eltelin.lockmarket.drag;

public interface ProgressListener {
    public void onStart();

    public void onProgress(int progress);

    public void onEnd();
}
