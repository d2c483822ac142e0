/*
 * Callback for a chosen side-menu entry, receiving its position and the item bean.
 */
package com.eltelin.sidemenu;

public interface OnSideMenuItemListener
{
	public void onItemClick(int position, SideMenuItemBean item);
}
