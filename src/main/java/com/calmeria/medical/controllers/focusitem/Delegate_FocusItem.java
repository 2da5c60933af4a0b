/*
 * Callback receiving the index of a tapped FocusItem row.
 */
package com.calmeria.medical.controllers.focusitem;

public interface Delegate_FocusItem {

	public void focusitemClicked(int index);

}
