/*
 * Holds process-wide flags that screens set and read to signal that data should be reloaded.
 * getInstance lazily creates one shared instance, while isrefresh is static and shared regardless
 * of instance.
 */
package com.peltenor.helper;

public class refreshHelper {
	private static refreshHelper rhelper = null;
	public static boolean isrefresh = false;// 是否刷新
	public boolean meisfresh = false;
	// 手机联系人刷新
	public boolean phonelistisfresh = false;
	public boolean friendsrequestisfresh = false;
	public boolean friendslistisfresh = false;
	public boolean personalStoryisfresh = false;
	public boolean storydetails = false;
	public boolean tofinish = false;
	public boolean xhomeisfresh = false;
	public boolean returnToLogin = false;
	public boolean friendsInfamationisfresh = false;

	private refreshHelper() {
	}

	public static refreshHelper getInstance() {
		if (rhelper == null) {
			rhelper = new refreshHelper();
		}
		return rhelper;
	}

	/**
	 * Reads the static flag, so any instance reports the same value.
	 */
	public boolean get_isrefresh() {
		return isrefresh;
	}

	public boolean get_meisrefresh() {
		return meisfresh;
	}

}
