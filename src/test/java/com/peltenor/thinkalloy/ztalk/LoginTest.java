/*
 * Tests login by phone code. askCode launches the app, swipes past the guide pages, enters the
 * number and asks for a code. The test then types the code the test server recorded for that
 * number with lastSms. A user without a nick is sent to the nick screen, while a user with one
 * goes straight to the main screen; a stored token and nick skip login altogether.
 */
package com.peltenor.thinkalloy.ztalk;

import com.peltenor.helper.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** From the first-run guide to the login screen; the phone asks for its code. */
	private static void askCode(String phone) {
		AppHost.launch();
		// Three swipes move past the guide pages to the page that holds enter_btn.
		for (int page = 1; page <= 3; page++) {
			AppHost.swipe("viewpager", true);
		}
		AppHost.click("enter_btn");
		AppHost.type("login_layout_usr_ssss", phone);
		AppHost.click("getmsg");
	}

	@Test
	public void newUserLogsInWithTheInboxCodeAndSavesANick() {
		askCode("13800000001");
		AppHost.type("login_layout_auto_code", AppHost.server.lastSms("13800000001"));
		assertTrue(AppHost.click("login_layout_button_login") instanceof setName_activity);
		AppHost.type("setname_text", "Alice");
		assertTrue(AppHost.click("setname_btn") instanceof MainActivity);
		// The nick is read back from the server with the uid and token the app stored, which shows
		// the save reached the server and not only local state.
		assertEquals("Alice", Users.api().GetUserProfile_HttpGet(UserUtils.GetUid(), null, Users.now(), UserUtils.GetToken()).data.nick);
	}

	@Test
	public void userWithANickGoesStraightToTheMainScreen() {
		Users.signUp("13800000002", "Bob");
		askCode("13800000002");
		AppHost.type("login_layout_auto_code", AppHost.server.lastSms("13800000002"));
		assertTrue(AppHost.click("login_layout_button_login") instanceof MainActivity);
		assertEquals("Bob", UserUtils.GetNick());
	}

	@Test
	public void wrongNumberAndWrongCodesShowTheAppsToasts() {
		// A seven-digit number is refused before any code is sent, and the code field stays
		// disabled.
		askCode("1380000");
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.find("login_layout_auto_code").isEnabled());
		AppHost.type("login_layout_usr_ssss", "13800000003");
		AppHost.click("getmsg");
		String code = AppHost.server.lastSms("13800000003");
		// Picks a code that is certain to differ from the one the server sent.
		AppHost.type("login_layout_auto_code", code.equals("000000") ? "111111" : "000000");
		AppHost.click("login_layout_button_login");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof Login_Activity);
		// Three more wrong submissions after the first make four failures, enough for the toast
		// that asks for a new code.
		for (int i = 0; i < 3; i++) {
			AppHost.click("login_layout_button_login");
		}
		assertEquals("验证码已经错误三次以上，请重新获取验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterStartWithStoredTokenAndNickOpensTheMainScreen() {
		Users.signUp("13800000004", "Carol").useInApp();
		assertTrue(AppHost.launch() instanceof MainActivity);
	}
}
