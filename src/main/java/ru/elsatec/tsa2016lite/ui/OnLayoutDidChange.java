/*
 * Single no-argument callback telling an implementer that layout changed.
 */
package ru.elsatec.tsa2016lite.ui;

public interface OnLayoutDidChange {
	public void onLayoutDidChange();
}
