// Stand-in for the Umeng Update SDK (com.umeng.update), NOT the real SDK: only the members the
// app calls, as no-ops.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
