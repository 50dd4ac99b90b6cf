/*
 * Holds one instance with no state, created on the first getInstance call and returned on every
 * later call.
 */
package com.peltenor.view;

public class mPopupwindow {
	
	private static mPopupwindow popupwindow;
	
	private mPopupwindow(){
		
	}
	
	public static mPopupwindow getInstance(){
		if(popupwindow == null){
			popupwindow = new mPopupwindow();
		}
		return popupwindow;
	}
}
