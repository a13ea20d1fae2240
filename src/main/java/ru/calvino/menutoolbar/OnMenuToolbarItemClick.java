/*
 * Receives the item view when a finger lifts from a toolbar item.
 */
package ru.calvino.menutoolbar;

import android.view.View;

public interface OnMenuToolbarItemClick
{
	void onMenuToolbarItemClick(View sender);
}
