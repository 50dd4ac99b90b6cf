package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	static void openFeedback(Users me) {
		AppHost.launch();
		me.useInApp();
		AppHost.open(new Intent(RuntimeEnvironment.getApplication(), feedback_Activity.class));
	}

	@Test
	public void feedbackWithAnEmailReachesTheServer() {
		Users me = Users.signUp("13800000021", "me");
		openFeedback(me);
		AppHost.type("feedback_edittext", "标签太少了");
		AppHost.type("feedback_email_txt", "me@example.com");
		AppHost.click("feedback_send");
		AppHost.await("viewpager", 5000);
		assertEquals("您的的意见已经成功提交", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.server.feedback().contains(me.uid + ": 标签太少了 (email me@example.com)"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		Users me = Users.signUp("13800000022", "me");
		openFeedback(me);
		AppHost.type("feedback_email_txt", "13800000022");
		AppHost.click("feedback_send");
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof feedback_Activity);
		assertTrue(AppHost.server.feedback().stream().noneMatch(line -> line.startsWith(me.uid + ":")));
	}
}
