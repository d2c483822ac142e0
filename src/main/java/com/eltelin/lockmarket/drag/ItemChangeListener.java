/*
 * Callback contract reporting an item's move from an old index to a new index, with a nested
 * selection callback.
 */
package com.eltelin.lockmarket.drag;

public interface ItemChangeListener {
    public void onItemChanged(LockStateListener item, int oldIndex, int newIndex);

    /**
     * Nested callback: onSelect receives one item, and onFinish takes no arguments.
     */
    public interface SelectionListener {
        public void onSelect(LockStateListener item);

        public void onFinish();
    }

}
