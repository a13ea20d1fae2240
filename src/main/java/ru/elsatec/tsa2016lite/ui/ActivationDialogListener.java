/*
 * Abstract callback that ActivationDialog invokes once activation succeeds.
 */
package ru.elsatec.tsa2016lite.ui;

public abstract class ActivationDialogListener {
	public abstract void onActivationSuccess();
}
