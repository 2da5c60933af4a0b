/*
 * Callback receiving the zero-based index of the tapped bottom bar button, 0 for bt_1 through 4
 * for bt_5.
 */
package com.calmeria.medical.controllers.bottombar;

public interface Delegate_BottomBar {

	public void bottomBarClicked(int selectedIndex);

}
