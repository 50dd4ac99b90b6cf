package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Changes the avatar from the camera or the album. The screen itself comes in a later step.
 */
public class headtakephoto_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
