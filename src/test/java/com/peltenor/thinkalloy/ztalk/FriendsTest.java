/*
 * Tests the friends tab list, the friend info screen, its link to stories and remark editing.
 * start builds a fresh cast on every call from a counter-based phone prefix, because the test
 * server keeps its users between tests. It then sets up friendships and invitations so the tab
 * shows two friends and two pending requests, and it can write contacts entries for Bob's number.
 * The remark tests go from the list to the info screen to the remark screen and back, and check
 * that the list regroups under the new name.
 */
package com.peltenor.thinkalloy.ztalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Incremented by every start call, so the first call uses the prefix "1380001000" and numbers
	 * ending 1 to 5, the second uses "1380002000", and so on.
	 */
	static int run;

	/**
	 * Amy, friends with Bob and 9号 and asked by Carl and Dora, opens the friends tab; her address
	 * book may hold Bob's number under a name. Each test has its own users (the server lives on).
	 */
	void start(String... bobInContacts) {
		String phone = "138000" + ++run + "000";
		Users amy = Users.signUp(phone + "1", "Amy"), nine = Users.signUp(phone + "3", "9号");
		Users carl = Users.signUp(phone + "4", "Carl"), dora = Users.signUp(phone + "5", "Dora");
		Users bob = Users.signUp(phone + "2", "Bob");
		bob.addStory("去海边", "public", System.currentTimeMillis() / 1000);
		amy.befriend(bob);
		nine.befriend(amy);
		// Carl's friendship is with 9号 only, so Amy's list holds just Bob and 9号 while Carl stays
		// one of her two pending requests.
		carl.befriend(nine);
		Users.api().SendFriendInvitation(carl.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), carl.token);
		Users.api().SendFriendInvitation(dora.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), dora.token);
		amy.useInApp();
		AppHost.launch();
		// Each name given becomes a contacts entry for Bob's number, which the remark screen later
		// offers as the remark.
		for (String name : bobInContacts) {
			Contacts.add(name, phone + "2");
		}
		AppHost.click("activity_main_foot_image_friends");
	}

	@Test
	public void friendsAreListedByLetterWithTheRequestCountAndOpenToTheirStories() {
		start();
		Shown.text("friends_request_numbers_txt", "2");
		// 9号 begins with a digit, so it is grouped under "#", ahead of the letter groups.
		Shown.rows("friendsexpandableListview", "[好友(2), #, 9号, B, Bob]");
		AppHost.click("Bob");
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("friendsinfamation_text", "Bob");
		AppHost.click("intostorylist");
		assertTrue(AppHost.top() instanceof PersonalStory_Activity);
		assertNotNull(AppHost.await("去海边", 5000));
	}

	@Test
	public void aNameEndingInABracketAloneOpensTheStoriesToo() {
		Users amy = Users.signUp("13718000011", "Amy"), bob = Users.signUp("13718000012", "Bob)");
		amy.befriend(bob).useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_friends");
		AppHost.click("Bob)");
		AppHost.click("intostorylist");
		assertTrue(AppHost.top() instanceof PersonalStory_Activity);
	}

	@Test
	public void aRemarkTakenFromTheContactsIsSavedAndShownInTheList() {
		start("鲍勃");
		AppHost.click("Bob");
		AppHost.click("remark_relativie");
		assertTrue(AppHost.top() instanceof remark_Activity);
		// The remark screen offers the contacts name stored for the friend's number;
		// remark_setting takes it and remark_send saves it.
		Shown.text("remark_txt", "将手机通讯录\"鲍勃\"设置为备注");
		AppHost.click("remark_setting");
		AppHost.click("remark_send");
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("freindsinfamtion_remark_txt", "鲍勃");
		AppHost.back();
		// The friend is now listed under the remark instead of the nick, while the group letter
		// stays B.
		Shown.rows("friendsexpandableListview", "[好友(2), #, 9号, B, 鲍勃]");
	}

	@Test
	public void anEmptyRemarkIsRefused() {
		start();
		AppHost.click("Bob");
		AppHost.click("remark_relativie");
		AppHost.click("remark_send");
		assertEquals("备注姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof remark_Activity);
	}
}
