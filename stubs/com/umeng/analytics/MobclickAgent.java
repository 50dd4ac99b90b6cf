// Stand-in for the Umeng Analytics SDK (com.umeng.analytics), NOT the real SDK: only the members
// the app calls, as no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
