/*
 * Drives the address-book friend search end to end through AppHost: users and relations are set up
 * through Users and its server API, contacts are added after launch because launch empties the
 * address book, and the phone list's rows are checked after each step. Both tests also check how a
 * pending invitation changes or removes a contact's row.
 */
package com.peltenor.thinkalloy.ztalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {
	@Test
	public void contactsWhoUseTheAppAndAreNotFriendsAreListedByLetterAndInvitedWithAMessage() {
		Users amy = Users.signUp("13800000001", "Amy");
		Users bob = Users.signUp("13800000002", "Bob");
		Users carl = Users.signUp("13800000003", "Carl");
		Users dora = Users.signUp("13800000004", "Dora");
		Users.signUp("13800000005", "Fang");
		amy.befriend(carl);
		Users.api().SendFriendInvitation(amy.uid, dora.uid, "{\"msg\":\"hi\"}", Users.now(), amy.token);
		amy.useInApp();
		AppHost.launch();
		// Numbers written with spaces, dashes or a +86 prefix still find their users; the expected
		// rows show the address-book name, not the user's.
		Contacts.add("王芳", "+86 138 0000 0005");
		Contacts.add("Dora", "138-0000-0004");
		Contacts.add("Carl", "13800000003");
		Contacts.add("Eve", "13900000009");
		Contacts.add("Bob", "138 0000 0002");
		Contacts.add("Amy", "13800000001");
		AppHost.click("activity_main_foot_image_friends");
		AppHost.click("activity_main_addfriends");

		AppHost.click("添加通讯录好友");
		assertTrue(AppHost.top() instanceof PhoneList_Activity);
		// Carl (already a friend), Amy (the user's own number) and Eve (no account) are left out;
		// Dora's status differs because of the invitation sent above.
		Shown.rows("phonelist_listview", "[B, Bob 添加, D, Dora 等待验证, W, 王芳 添加]");

		AppHost.click("Bob");
		assertTrue(AppHost.top() instanceof sendfriendinvitation_Activity);
		Shown.text("sendfriendvitation_name", "Bob");
		AppHost.type("sendsfriendinvation_edit", "我是Amy，加个好友");
		AppHost.click("sendfriendinvation_btn");
		assertTrue(AppHost.top() instanceof PhoneList_Activity);
		Shown.rows("phonelist_listview", "[B, Bob 等待验证, D, Dora 等待验证, W, 王芳 添加]");

		// Switching to Bob needs a fresh launch, which resets the app's singletons and screen
		// stack.
		bob.useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_friends");
		AppHost.click("friends_relativelayout");
		AppHost.click("Amy");
		Shown.text("proposerinformation_requestioncontent", "我是Amy，加个好友");
	}

	@Test
	public void aContactWhoAskedFirstLeavesTheListOnceInvited() {
		Users amy = Users.signUp("13718000031", "Amy");
		Users.signUp("13718000032", "Bob");
		Users fang = Users.signUp("13718000033", "Fang");
		Users.api().SendFriendInvitation(fang.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), fang.token);
		amy.useInApp();
		AppHost.launch();
		Contacts.add("Bob", "13718000032");
		Contacts.add("Fang", "13718000033");
		AppHost.click("activity_main_foot_image_friends");
		AppHost.click("activity_main_addfriends");
		AppHost.click("添加通讯录好友");
		Shown.rows("phonelist_listview", "[B, Bob 添加, F, Fang 添加]");
		AppHost.click("Fang");
		AppHost.click("sendfriendinvation_btn");
		assertTrue(AppHost.top() instanceof PhoneList_Activity);
		Shown.rows("phonelist_listview", "[B, Bob 添加]");
	}
}
