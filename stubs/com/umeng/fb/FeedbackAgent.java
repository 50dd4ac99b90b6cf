// Stand-in for the Umeng Feedback SDK (com.umeng.fb), NOT the real SDK: only the members the app
// calls, as no-ops.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void openFeedbackPush() {
	}
}
