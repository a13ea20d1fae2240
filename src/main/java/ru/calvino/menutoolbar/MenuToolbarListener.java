/*
 * Visibility callbacks for the toolbar; MenuToolbar calls onHide once its fade-out ends.
 */
package ru.calvino.menutoolbar;

public abstract class MenuToolbarListener
{
	public abstract void onShow();
	public abstract void onHide();
}
