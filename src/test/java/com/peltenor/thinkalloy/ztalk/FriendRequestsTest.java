package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.view.View;

import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {
	@Test
	public void requestsAreAcceptedInTheRowOrOnTheRequestScreen() {
		Users amy = Users.signUp("13800000001", "Amy");
		Users bob = Users.signUp("13800000002", "Bob");
		Users carl = Users.signUp("13800000003", "Carl");
		Users.api().SendFriendInvitation(bob.uid, amy.uid, "{\"msg\":\"\"}", Users.now(), bob.token);
		Users.api().SendFriendInvitation(carl.uid, amy.uid, "{\"msg\":\"我是卡尔\"}", Users.now(), carl.token);
		AppHost.launch();
		amy.useInApp();
		Intent requests = new Intent(RuntimeEnvironment.getApplication(), friendsrequest_Activity.class);
		AppHost.open(requests);
		Shown.text("friendsrequest_text", "有2位众说好友请求成为你的好友");

		View bobRow = (View) AppHost.await("Bob", 5000).getParent();
		bobRow.findViewById(R.id.friendsrequest_listviewitem_button).performClick();
		AppHost.settle();
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("friendsinfamation_text", "Bob");
		AppHost.back();

		AppHost.open(requests);
		Shown.text("friendsrequest_text", "有1位众说好友请求成为你的好友");
		AppHost.click("Carl");
		assertTrue(AppHost.top() instanceof proposerinformation_Activity);
		Shown.text("proposerinformation_requestioncontent", "我是卡尔");
		AppHost.click("proposerinformation_acceptbtn");
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("friendsinfamation_text", "Carl");
	}
}
