/*
 * Callback receiving the index of a tapped async-loaded image view.
 */
package com.calmeria.medical.controllers.asyncimage;

public interface Delegate_AsyncImage {

	public void asyncimgClicked(int index);

}
