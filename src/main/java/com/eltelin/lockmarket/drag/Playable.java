package com.eltelin.lockmarket.drag;

/**
 * Can be started and stopped, and reports whether it is ready.
 */
public interface Playable {
    public void start();

    public void stop();

    public boolean isReady();
}
