/*
 * Launches the app, expects the guide activity with its enter button hidden, and swipes the
 * viewpager three times until the button shows. It then clicks the button and expects
 * Login_Activity to start and the guide to finish.
 */
package com.peltenor.thinkalloy.ztalk;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Test
	public void guideSwipesToTheEnterButtonThatOpensLogin() {
		assertTrue(AppHost.launch() instanceof welcome_Activity);
		// R is named by its full path because it lives in a different package from this test.
		assertEquals(View.GONE, AppHost.top().findViewById(com.peltenor.peltenor.thinkalloy.ztalk.R.id.enter_btn).getVisibility());
		for (int page = 1; page <= 3; page++) {
			AppHost.swipe("viewpager", true);
		}
		assertTrue(AppHost.find("enter_btn").isShown());
		AppHost.find("enter_btn").performClick();
		assertEquals(Login_Activity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppHost.top().isFinishing());
	}
}
