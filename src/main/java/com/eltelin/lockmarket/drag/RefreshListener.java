/*
 * Callback contract with a single method that takes no arguments and returns nothing.
 */
package com.eltelin.lockmarket.drag;

public interface RefreshListener {
    public void onRefresh();
}
