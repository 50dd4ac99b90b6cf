package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;

import com.peltenor.helper.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** From the first-run guide to the login screen; the phone asks for its code. */
	private static void askCode(String phone) {
		AppHost.launch();
		for (int page = 1; page <= 3; page++) {
			AppHost.swipe("viewpager", true);
		}
		AppHost.click("enter_btn");
		AppHost.type("login_layout_usr_ssss", phone);
		AppHost.click("getmsg");
	}

	private static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void newUserLogsInWithTheInboxCodeAndSavesANick() {
		askCode("13800000001");
		AppHost.type("login_layout_auto_code", AppHost.server.lastSms("13800000001"));
		assertTrue(AppHost.click("login_layout_button_login") instanceof setName_activity);
		AppHost.type("setname_text", "Alice");
		AppHost.find("setname_btn").performClick();
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("Alice", Users.api().GetUserProfile_HttpGet(UserUtils.GetUid(), null, Users.now(), UserUtils.GetToken()).data.nick);
	}

	@Test
	public void userWithANickGoesStraightToTheMainScreen() {
		Users.signUp("13800000002", "Bob");
		askCode("13800000002");
		AppHost.type("login_layout_auto_code", AppHost.server.lastSms("13800000002"));
		AppHost.find("login_layout_button_login").performClick();
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("Bob", UserUtils.GetNick());
	}

	@Test
	public void wrongCodeShowsTheAppsToastAndStays() {
		askCode("13800000003");
		String code = AppHost.server.lastSms("13800000003");
		AppHost.type("login_layout_auto_code", code.equals("000000") ? "111111" : "000000");
		AppHost.click("login_layout_button_login");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof Login_Activity);
	}

	@Test
	public void laterStartWithStoredTokenAndNickOpensTheMainScreen() {
		Users.signUp("13800000004", "Carol").useInApp();
		org.robolectric.Robolectric.buildActivity(welcome_Activity.class).setup();
		assertEquals(MainActivity.class.getName(), started());
	}
}
