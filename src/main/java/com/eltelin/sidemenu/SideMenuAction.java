/*
 * One argument-free operation that side-menu code can hold and run.
 */
package com.eltelin.sidemenu;

public interface SideMenuAction
{
	public void perform();
}
