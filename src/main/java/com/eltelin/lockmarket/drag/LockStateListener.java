/*
 * Contract for an item that can be locked or unlocked, shown and hidden.
 */
package com.eltelin.lockmarket.drag;

public interface LockStateListener {
    public void setLocked(boolean isLocked);
    
    public void show();
    
    public void hide();
}
