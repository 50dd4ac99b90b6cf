/*
 * Checks a user's personal story page: a friend's page lists their public stories a page at a
 * time, with more loaded on pull, and a stranger's page sends the viewer to a friend invitation
 * instead. page builds the intent that opens the page for a given user.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.os.Looper;

import com.peltenor.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalStoryTest {
	/**
	 * One day in seconds, the unit that story times use.
	 */
	static final long DAY = 86400;

	static Intent page(Users user) {
		// Only uid and nick are filled in the User extra; the other fields are empty or zero.
		return new Intent(RuntimeEnvironment.getApplication(), PersonalStory_Activity.class)
				.putExtra("user", new User(user.uid, "", "", user.nick, 0, 0, "", ""));
	}

	@Test
	public void friendsPageShowsProfileAndPublicStoriesPaged() {
		Users me = Users.signUp("13800000011", "me");
		Users friend = Users.signUp("13800000012", "小明");
		me.befriend(friend);
		long now = System.currentTimeMillis() / 1000;
		// Story i is dated i days back, so 故事1 is the newest; the first page shows down to 故事10,
		// and 故事11 and 故事12 come only with the pull.
		for (int i = 1; i <= 12; i++) {
			friend.addStory("故事" + i, "public", now - i * DAY);
		}
		me.useInApp();
		AppHost.launch();
		AppHost.click("home_list_item_img");
		assertTrue(AppHost.top() instanceof PersonalStory_Activity);
		assertNotNull(AppHost.find("小明"));
		assertNotNull(AppHost.find("故事10"));
		assertNull(AppHost.find("故事11"));
		AppHost.pull("personalstory_scrollview", false);
		assertNotNull(AppHost.await("故事12", 5000));
	}

	@Test
	public void strangersPageLeadsToTheInvitation() {
		Users me = Users.signUp("13800000013", "me");
		Users stranger = Users.signUp("13800000014", "路人");
		AppHost.launch();
		me.useInApp();
		// Built directly rather than reached through the feed, since a stranger's stories are not
		// in it; idling the main looper lets the friend check's result arrive.
		PersonalStory_Activity page = Robolectric.buildActivity(PersonalStory_Activity.class, page(stranger)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(sendfriendinvitation_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(stranger.uid, next.getStringExtra("uid"));
		assertEquals("你们还不是好友不能查看个人主页", ShadowToast.getTextOfLatestToast());
		// The page closes itself after starting the invitation.
		assertTrue(page.isFinishing());
	}
}
