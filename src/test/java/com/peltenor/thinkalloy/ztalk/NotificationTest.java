/*
 * Checks the notification screen: friend activity created through the server API must show up as
 * rows, page in on pull, open the right story and clear both on screen and on the server. tap
 * finds a row by its text and clicks it through its AdapterView, returning the intent that click
 * started. at finds a row's position by notification category, so the adapter's view reuse can be
 * driven by hand. The screen runs under a 2400dp height qualifier.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenor.bean.GetNotificationLlistBean;
import com.peltenor.bean.User;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class NotificationTest {
	/** Taps the list row showing text and returns what it starts, without opening it (story details is another area's screen). */
	static Intent tap(String text) {
		View row = AppHost.need(text);
		// Climbs from the matched text view to the item view directly inside the list, since only
		// that view has a list position.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// Clicks through the AdapterView so the list's item listener runs with the same position
		// and id that a real tap gives.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Robolectric records started activities on the application's shadow, so the intent comes
		// back without the target screen running.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * A story of mine collects a comment, a praise and a tag from the friend; a joint story has
	 * its time and photos changed, and a private joint story is moved to public. Four more
	 * comments follow, so the first comment falls off the first page.
	 */
	@Test
	public void friendsDoingsAreListedPagedClearedAndOpenTheirStory() {
		Users me = Users.signUp("13800000041", "me");
		Users friend = Users.signUp("13800000042", "小红");
		me.befriend(friend);
		long now = System.currentTimeMillis() / 1000;
		String mine = me.addStory("我的故事", "public", now);
		Users.api().AddStroyComment(friend.uid, mine, Users.now(), "{\"msg\":\"第一条评论\"}", friend.token);
		Users.api().Praise_stroy(friend.uid, mine, "add", Users.now(), friend.token);
		Users.api().StoryTag("add", friend.uid, mine, "{\"tags\":[\"美食\"]}", Users.now(), friend.token);
		String joined = friend.addStory("一起的故事", "public", now, me);
		// Moves the joint story's time one day (86400 s) back.
		Users.api().ModifyStory(friend.uid, joined, "{\"time\":" + (now - 86400) + "}", Users.now(), friend.token);
		Users.api().ModifyStory(friend.uid, joined, "{\"photos\":{\"add\":[\"/" + friend.uid + "/1/0.jpg\"]}}", Users.now(), friend.token);
		String hidden = friend.addStory("密室的故事", "private", now, me);
		Users.api().ModifyStory(friend.uid, hidden, "{\"category\":\"public\"}", Users.now(), friend.token);
		for (int i = 1; i <= 4; i++) {
			Users.api().AddStroyComment(friend.uid, mine, Users.now(), "{\"msg\":\"好看" + i + "\"}", friend.token);
		}
		me.useInApp();
		AppHost.launch();
		AppHost.click("relativeLayout1");
		assertTrue(AppHost.top() instanceof Notification_Activity);
		// Opening the screen marks the public notifications read on the server.
		assertEquals(0, Users.api().Get_prompt_num(me.uid, null, Users.now(), me.token).data.num.public_notification);
		// One row text for each kind of notification created above.
		for (String text : new String[] {"小红", "好看4", "美食", "邀请你参加了该故事", "该故事时间已更改", "更新了该故事", "该故事已放入客厅"}) {
			assertNotNull(text, AppHost.find(text));
		}
		// The oldest notification is not on the first page; the pull below loads the next page,
		// which holds it.
		assertNull(AppHost.find("第一条评论"));
		AppHost.pull("notification_listview", false);
		assertNotNull(AppHost.await("第一条评论", 5000));

		// The tag row belongs to my own story, so its intent must carry that story's sid.
		Intent story = tap("美食");
		assertEquals(home_story_details.class.getName(), story.getComponent().getClassName());
		assertEquals(mine, ((User) story.getSerializableExtra("user")).sid);

		AppHost.click("notificationclear");
		// The clear finishes asynchronously, so the row is polled for up to 5 s before the final
		// checks.
		long end = System.currentTimeMillis() + 5000;
		while (AppHost.find("好看4") != null && System.currentTimeMillis() < end) {
			AppHost.settle();
		}
		assertNull(AppHost.find("好看4"));
		// The server's public list must be empty too, not only the screen.
		assertTrue(Users.api().Get_notification_list(me.uid, "public", "", Users.now(), me.token).data.isEmpty());
	}

	/** The list's position of the notification of this category. */
	static int at(Adapter rows, String category) {
		// The loop has no bound of its own, so the category must be among the rows; null items are
		// skipped.
		for (int i = 0; ; i++) {
			Object row = rows.getItem(i);
			if (row != null && category.equals(((GetNotificationLlistBean.getlist) row).category)) {
				return i;
			}
		}
	}

	/**
	 * The adapter reuses row views: a row built for a join notification is reused for a tag, then
	 * for a praise, and each time it must show only what its own category needs.
	 */
	@Test
	public void aRowScrolledIntoAnotherCategoryShowsOnlyThatCategory() {
		Users me = Users.signUp("13800000043", "me");
		Users friend = Users.signUp("13800000044", "小红");
		me.befriend(friend);
		String mine = me.addStory("我的故事", "public", System.currentTimeMillis() / 1000);
		Users.api().Praise_stroy(friend.uid, mine, "add", Users.now(), friend.token);
		Users.api().StoryTag("add", friend.uid, mine, "{\"tags\":[\"美食\"]}", Users.now(), friend.token);
		friend.addStory("一起的故事", "public", System.currentTimeMillis() / 1000, me);
		me.useInApp();
		AppHost.launch();
		AppHost.click("relativeLayout1");
		ListView list = ((PullToRefreshListView) AppHost.need("notification_listview")).getRefreshableView();
		Adapter rows = list.getAdapter();
		// Passing the previous row as convertView makes getView reuse it, as the list does while
		// scrolling.
		View row = rows.getView(at(rows, "join_story"), null, list); // a row of the list reused as it scrolls
		row = rows.getView(at(rows, "add_story_tags"), row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_tag).getVisibility());
		row = rows.getView(at(rows, "add_story_praise"), row, list);
		TextView content = (TextView) row.findViewById(R.id.item_comment);
		// A praise has no comment text, and the reused row's text colour must be reset to
		// 0xff333333 rather than kept from the tag row.
		assertEquals("", content.getText().toString());
		assertEquals(0xff333333, content.getCurrentTextColor());
	}
}
