package com.peltenor.camera_activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Takes a photo for a story. The screen itself comes in a later step.
 */
public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
