// Stand-in for the Umeng Feedback SDK's log switch (com.umeng.fb.util.Log), NOT the real SDK:
// only the member the app uses.
package com.umeng.fb.util;

public class Log {

	public static boolean LOG = false;
}
