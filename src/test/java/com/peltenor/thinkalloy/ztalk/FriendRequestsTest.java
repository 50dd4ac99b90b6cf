/*
 * Tests the friend-request flow on the friends tab. Invitations are sent through the server API
 * before launch, so the badge, the request screen's count text and its rows show them on the first
 * load. An accept, made either from a row's button or from the requester's own screen, lands on
 * the new friend's info screen. Each back must then show a refreshed count, request list and
 * letter-grouped friends list. The order of clicks and backs matters because every check reads
 * whatever screen is on top of AppHost's stack.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {
	@Test
	public void requestsAreAcceptedInTheRowOrOnTheRequestScreen() {
		Users amy = Users.signUp("13800000001", "Amy");
		Users bob = Users.signUp("13800000002", "Bob");
		Users carl = Users.signUp("13800000003", "Carl");
		// The first invitation carries an empty msg, and the second carries text that the
		// requester's screen must show later.
		Users.api().SendFriendInvitation(bob.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), bob.token);
		Users.api().SendFriendInvitation(carl.uid, amy.uid, "{\"msg\":\"我是卡尔\"}", Users.now(), carl.token);
		amy.useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_friends");
		Shown.text("friends_request_numbers_txt", "2");

		AppHost.click("friends_relativelayout");
		assertTrue(AppHost.top() instanceof friendsrequest_Activity);
		Shown.text("friendsrequest_text", "有2位众说好友请求成为你的好友");
		// The row is reached as the parent of its name text, so the accept button of that exact
		// row is clicked rather than the first one in the list.
		View bobRow = (View) AppHost.await("Bob", 5000).getParent();
		bobRow.findViewById(R.id.friendsrequest_listviewitem_button).performClick();
		// settle lets the accept's server call and the screen it starts finish before top() is
		// read.
		AppHost.settle();
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("friendsinfamation_text", "Bob");
		AppHost.back();
		// Rows read as the group header with its count, then a letter, then the names under it;
		// one accepted friend gives "好友(1)", "B", "Bob".
		Shown.rows("friendsexpandableListview", "[好友(1), B, Bob]");
		Shown.text("friends_request_numbers_txt", "1");

		AppHost.click("friends_relativelayout");
		Shown.text("friendsrequest_text", "有1位众说好友请求成为你的好友");
		AppHost.click("Carl");
		assertTrue(AppHost.top() instanceof proposerinformation_Activity);
		Shown.text("proposerinformation_requestioncontent", "我是卡尔");
		AppHost.click("proposerinformation_acceptbtn");
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("friendsinfamation_text", "Carl");
		AppHost.back();
		// Accepting on the requester's screen also refreshes the request screen, so its count
		// drops from 1 to 0 on the way back.
		Shown.text("friendsrequest_text", "有0位众说好友请求成为你的好友");
		AppHost.back();
		Shown.rows("friendsexpandableListview", "[好友(2), B, Bob, C, Carl]");
		Shown.text("friends_request_numbers_txt", "0");
	}

	@Test
	public void aRequestIsListedOnceWhenTheScreenOpensMarkedForReload() {
		Users amy = Users.signUp("13718000001", "Amy"), bob = Users.signUp("13718000002", "Bob");
		Users.api().SendFriendInvitation(bob.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), bob.token);
		amy.useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_friends");
		// Set by hand to the state an accept on the requester's screen leaves behind. The checks
		// below require the freshly opened screen to list the single request once, with a count of
		// 1.
		refreshHelper.getInstance().friendsrequestisfresh = true; // as an accept on a request's own screen leaves it
		AppHost.click("friends_relativelayout");
		AppHost.await("Bob", 5000);
		AppHost.settle();
		assertEquals("有1位众说好友请求成为你的好友", ((TextView) AppHost.need("friendsrequest_text")).getText().toString());
		assertEquals(1, ((ListView) AppHost.need("friendsrequest_listview")).getAdapter().getCount());
	}

	@Test
	public void offlineARequestDoesNotOpenAndTheScreenSaysWhy() {
		Users amy = Users.signUp("13800000011", "Amy"), bob = Users.signUp("13800000012", "Bob");
		Users.api().SendFriendInvitation(bob.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), bob.token);
		amy.useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_friends");
		AppHost.click("friends_relativelayout");
		AppHost.await("Bob", 5000);
		// Clearing the active network makes the app's connectivity check report offline before the
		// row is tapped.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		AppHost.click("Bob");
		assertEquals("当前网络不可用，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof friendsrequest_Activity);
	}
}
