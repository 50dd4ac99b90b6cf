/*
 * Tests the main activity: its four tabs, the badges fed by polling, the public and private story
 * feeds, and exiting with back twice. Stories, praises and invitations are created through the
 * server API before launch, so the first load and the first poll already see them. Helpers read
 * home_list's wrapped adapter (its header views left out), poll until its count matches, and take
 * the intents the app started to check what a tap opens. feed and gridColumns run the same checks
 * for the public feed on the first tab and the private feed on the square tab.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenor.bean.User;
import com.peltenor.helper.TimeToDate;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Builds the story JSON by concatenation, so the title and category must hold no quotes; a
	 * non-null coOwner adds a one-uid co_owner array. Returns the new story's sid.
	 */
	private static String story(Users by, String category, String title, long time, Users coOwner) {
		return Users.api().AddStory(by.uid, "{\"time\":" + time + ",\"category\":\"" + category + "\",\"title\":\"" + title
				+ "\",\"photos\":[]" + (coOwner == null ? "" : ",\"co_owner\":[" + coOwner.uid + "]") + "}", Users.now(), by.token).data.sid;
	}

	private static String text(String key) {
		return ((TextView) AppHost.need(key)).getText().toString();
	}

	/** Waits for the shown feed to hold this many stories. */
	private static void rows(int count) {
		// Polls for up to ten seconds, settling between reads, then asserts on the last count
		// read, so a timeout fails with the count that was actually shown.
		long end = System.currentTimeMillis() + 10000;
		int now;
		while ((now = ((HeaderViewListAdapter) ((PullToRefreshListView) AppHost.need("home_list")).getRefreshableView()
				.getAdapter()).getWrappedAdapter().getCount()) != count && System.currentTimeMillis() < end) {
			AppHost.settle();
		}
		assertEquals(count, now);
	}

	/** The activity the app asked to open last, with its "user" extra. */
	private static User opened(Class<?> screen) {
		// Robolectric removes the intent it returns, so each call yields the next started
		// activity, and a call made with none left fails.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return (User) next.getSerializableExtra("user");
	}

	@Test
	public void fourTabsSwitchTitleAndFragment() {
		Users.signUp("13800000021", "Me").useInApp();
		FragmentActivity main = (FragmentActivity) AppHost.launch();
		assertEquals("客厅", text("activity_main_tietle"));
		assertTrue(AppHost.find("activity_main_takepicture").isShown());
		AppHost.click("activity_main_foot_image_square");
		assertEquals("密室", text("activity_main_tietle"));
		assertTrue(((HeaderViewListAdapter) ((PullToRefreshListView) AppHost.need("home_list")).getRefreshableView().getAdapter())
				.getWrappedAdapter() instanceof fragment_Xhome.mlistAdapter);
		// The friends and me tabs fill their lists with rows that come with their own screens:
		// these two are checked up to their fragments' views.
		AppHost.find("activity_main_foot_image_friends").performClick();
		// A tab click only queues the fragment transaction; running it here puts the new
		// fragment's views in place before they are looked up.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("好友", text("activity_main_tietle"));
		assertTrue(AppHost.find("activity_main_addfriends").isShown());
		assertNotNull(AppHost.find("friendsexpandableListview"));
		assertEquals(null, AppHost.find("activity_main_takepicture"));
		AppHost.find("activity_main_foot_image_me").performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("我", text("activity_main_tietle"));
		assertNotNull(AppHost.find("nick_txt"));
		assertEquals(null, AppHost.find("friendsexpandableListview"));
	}

	@Test
	public void pollingCountsShowOnTheBadgesAndTheBellResetsThem() {
		Users me = Users.signUp("13800000031", "Me"), ann = Users.signUp("13800000032", "Ann"), bob = Users.signUp("13800000033", "Bob");
		me.befriend(ann);
		// Ann's praise of Me's public story, Ann's private story co-owned by Me, and Bob's
		// invitation each produce one count, expected as "1" on the three icons and on the top
		// badge.
		Users.api().Praise_stroy(ann.uid, story(me, "public", "mine", 1700000000, null), "add", Users.now(), ann.token);
		story(ann, "private", "ours", 1700000000, me);
		Users.api().SendFriendInvitation(bob.uid, me.uid, "{\"msg\":\"hi\"}", Users.now(), bob.token);
		me.useInApp();
		AppHost.launch();
		// The third icon's badge appears only after the app's poll has returned, so waiting for it
		// waits for the first poll.
		AppHost.await("mseeagetag_icon3", 10000);
		assertEquals("1", text("mseeagetag"));
		assertEquals("1", text("mseeagetag_icon1"));
		assertEquals("1", text("mseeagetag_icon2"));
		assertEquals("1", text("mseeagetag_icon3"));
		// Tapping the bell starts the notification screen flagged with INHOME, and the public
		// count should be cleared on the server.
		AppHost.find("relativeLayout1").performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Notification_Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("INHOME", false));
		long end = System.currentTimeMillis() + 5000;
		// The reset is asynchronous, so the server is polled for up to five seconds while the app
		// is settled. Afterwards the public count must be 0, while the private count stays 1.
		while (Users.api().Get_prompt_num(me.uid, null, Users.now(), me.token).data.num.public_notification != 0 && System.currentTimeMillis() < end) {
			AppHost.settle();
		}
		assertEquals(0, Users.api().Get_prompt_num(me.uid, null, Users.now(), me.token).data.num.public_notification);
		assertEquals(1, Users.api().Get_prompt_num(me.uid, null, Users.now(), me.token).data.num.private_notification);
	}

	/** Lists a friend's 12 stories of the category in the tab, pages, reloads and opens a story and its author. */
	private static void feed(String phone, String category, String tab) {
		Users me = Users.signUp(phone + "1", "Me"), ann = Users.signUp(phone + "2", "Ann");
		me.befriend(ann);
		// Twelve stories a minute apart, all co-owned by Me; the newest, "story 11", has time
		// 1700000000 + 11 × 60 = 1700000660, which is the date checked below.
		for (int i = 0; i < 12; i++) {
			story(ann, category, "story " + i, 1700000000 + i * 60, me);
		}
		me.useInApp();
		AppHost.launch();
		if (tab != null) {
			AppHost.click(tab);
		}
		assertEquals("story 11", text("homelist_titletext"));
		// A co-owned story shows the author and the co-owner joined by a full-width comma.
		assertEquals("Ann，Me", text("homelist_item_nick"));
		assertEquals(TimeToDate.getStoryDetailsDate("1700000660"), text("homelist_titletime"));
		assertEquals("0", text("home_list_item_praise_txt222"));
		// The first page holds 10 stories and a pull up loads the other 2. A second pull up finds
		// none and keeps 12. The pull down then reloads from the first page, giving 10 again with
		// the new story on top.
		rows(10);
		AppHost.pull("home_list", false);
		rows(12);
		AppHost.pull("home_list", false);
		rows(12);
		String sid = story(ann, category, "story 12", 1700001000, me);
		AppHost.pull("home_list", true);
		rows(10);
		assertEquals("story 12", text("homelist_titletext"));
		AppHost.need("homelist_titletext").performClick();
		// The details screen receives the story as a User extra that carries its sid, author uid
		// and title.
		User story = opened(home_story_details.class);
		assertEquals(sid, story.sid);
		assertEquals(ann.uid, story.uid);
		assertEquals("story 12", story.title);
		// The avatar in the top row opens the author's personal story screen, with the author's
		// uid in its extra.
		AppHost.need("home_list_item_img").performClick();
		assertEquals(ann.uid, opened(PersonalStory_Activity.class).uid);
	}

	@Test
	public void publicFeedListsPagesReloadsAndOpensStories() {
		feed("1380000004", "public", null);
	}

	@Test
	public void privateFeedListsPagesReloadsAndOpensStories() {
		feed("1380000005", "private", "activity_main_foot_image_square");
	}

	/** The user's own story of the category with this many photos. */
	private static void photoStory(Users by, String category, String title, long time, int photos) {
		StringBuilder paths = new StringBuilder();
		for (int i = 0; i < photos; i++) {
			// Photo paths take the form /uid/1/i.jpg and are joined with commas into the JSON
			// array.
			paths.append(i == 0 ? "" : ",").append("\"/" + by.uid + "/1/" + i + ".jpg\"");
		}
		Users.api().AddStory(by.uid, "{\"time\":" + time + ",\"category\":\"" + category + "\",\"title\":\"" + title
				+ "\",\"photos\":[" + paths + "]}", Users.now(), by.token);
	}

	/**
	 * A story with three photos shows them in three columns and the story below it, with one photo,
	 * in one column, also when the grids are laid out again.
	 */
	private static void gridColumns(String phone, String category, String tab) {
		Users me = Users.signUp(phone, "Me").useInApp();
		photoStory(me, category, "three", 1700000600, 3);
		photoStory(me, category, "one", 1700000000, 1);
		AppHost.launch();
		if (tab != null) {
			AppHost.click(tab);
		}
		rows(2);
		ListView list = ((PullToRefreshListView) AppHost.need("home_list")).getRefreshableView();
		// Forcing every visible grid to lay out again checks that each row keeps its own column
		// count after re-layout, not the count of another row.
		for (int i = 0; i < list.getChildCount(); i++) {
			View grid = list.getChildAt(i).findViewById(R.id.homelist_gridview);
			if (grid != null) {
				grid.requestLayout();
			}
		}
		AppHost.settle();
		StringBuilder columns = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			GridView grid = (GridView) list.getChildAt(i).findViewById(R.id.homelist_gridview);
			if (grid != null) {
				columns.append(((TextView) list.getChildAt(i).findViewById(R.id.homelist_titletext)).getText())
						.append(' ').append(grid.getNumColumns()).append(' ');
			}
		}
		// Rows are newest first, so "three", with the later time, comes before "one".
		assertEquals("three 3 one 1 ", columns.toString());
	}

	@Test
	public void publicFeedGridsTakeTheirOwnColumnCount() {
		gridColumns("13800000071", "public", null);
	}

	@Test
	public void privateFeedGridsTakeTheirOwnColumnCount() {
		gridColumns("13800000072", "private", "activity_main_foot_image_square");
	}

	@Test
	public void aPublicFeedThatFailedToLoadShowsItsStoriesAfterAPullDown() {
		Users me = Users.signUp("13800000073", "Me").useInApp();
		story(me, "public", "mine", 1700000000, null);
		// With the static adapter cleared as in a new process, an offline launch leaves the feed
		// empty, and only the pull down made after the network returns can fill it.
		AppHost.reset(fragment_home.class, "listAdapter"); // none yet, as in a new process
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back after the offline launch.
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		AppHost.launch();
		net.setActiveNetworkInfo(online);
		AppHost.pull("home_list", true);
		rows(1);
		assertEquals("mine", text("homelist_titletext"));
	}

	@Test
	public void backTwiceExitsAfterTheAppsToast() {
		Users.signUp("13800000061", "Me").useInApp();
		AppHost.launch();
		AppHost.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.top().isFinishing());
		SecurityManager before = System.getSecurityManager();
		// The second back ends in System.exit. Throwing from checkExit turns the exit into a
		// catchable exception, and the empty checkPermission lets every other check, including
		// setting this manager, pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			AppHost.back();
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertTrue(AppHost.top().isFinishing());
		} finally {
			// The earlier manager is restored, and the static keepPolling is set back to true so
			// that later tests in the same JVM poll again.
			System.setSecurityManager(before);
			MainActivity.keepPolling = true;
		}
	}
}
