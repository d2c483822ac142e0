package com.eltelin.lockmarket.drag;

/**
 * A drop target: start when a dragged item enters it, stop when it leaves, onDrop when the item
 * is released on it.
 */
public interface Playable {
    public void start();

    public void stop();

    public boolean onDrop();
}
