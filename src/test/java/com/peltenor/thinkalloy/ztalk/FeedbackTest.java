/*
 * Drives the feedback screen end to end through AppHost. openFeedback signs up a user, stores them
 * as the app's logged-in user, launches the app and walks from the Me tab to the feedback row.
 * Each test then types, sends and checks two things: the toast, and the lines the test server
 * recorded, which begin with the sender's uid.
 */
package com.peltenor.thinkalloy.ztalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	static Users openFeedback(String phone) {
		Users me = Users.signUp(phone, "me").useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_me");
		AppHost.click("意见反馈");
		return me;
	}

	@Test
	public void feedbackWithAnEmailReachesTheServer() {
		Users me = openFeedback("13800000021");
		AppHost.type("feedback_edittext", "标签太少了");
		AppHost.type("feedback_email_txt", "me@example.com");
		AppHost.click("feedback_send");
		// The send counts as finished only once the Me tab's exit_login view is back, waited for
		// up to five seconds.
		assertTrue(AppHost.await("exit_login", 5000) != null);
		assertEquals("您的的意见已经成功提交", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.server.feedback().contains(me.uid + ": 标签太少了 (email me@example.com)"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		Users me = openFeedback("13800000022");
		// The email field is filled, so the empty feedback text is the only reason left for the
		// refusal.
		AppHost.type("feedback_email_txt", "13800000022");
		AppHost.click("feedback_send");
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof feedback_Activity);
		// No recorded line may begin with this uid, so nothing from this user reached the server.
		assertTrue(AppHost.server.feedback().stream().noneMatch(line -> line.startsWith(me.uid + ":")));
	}
}
