/*
 * Callback contract that delivers a single integer index through onIndexChanged.
 */
package com.eltelin.lockmarket.drag;

public interface IndexListener {
    public void onIndexChanged(int index);
}
