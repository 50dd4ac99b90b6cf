/*
 * Drives the story details screen for readers and owners: photos in three pagers, praise,
 * comments, tags, category moves, deletion and photo ascription, each checked against the server's
 * own copy of the story. user signs up a fresh user with a new phone number on each call, and
 * addStory seeds a story through the server call with a fixed time and generated photo paths.
 * openStory launches the app as a user and taps the story in the feed, and details and tags read
 * the story back from the server, failing on an error reply.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.helper.LruImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailsTest {
	/**
	 * Counter for user, shared by every call in the class.
	 */
	static int phones;

	static Users user(String nick) {
		// The counter is padded to four digits after the prefix, so the first call ends in 0001.
		return Users.signUp("1390000" + String.format("%04d", ++phones), nick);
	}

	/** A story added through the server call the publish flow ends in; its photos are paths only. */
	static String addStory(Users by, String category, String title, int photos, Users... coOwners) {
		// The fixed time 1700049600 shows on the details screen as 2023.11.15.
		StringBuilder body = new StringBuilder("{\"time\":1700049600,\"category\":\"" + category + "\",\"title\":\"" + title + "\",\"photos\":[");
		for (int i = 0; i < photos; i++) {
			// Photo i is /uid/1700000000123/i.jpg, with a comma before every path but the first.
			body.append(i == 0 ? "" : ",").append("\"/").append(by.uid).append("/1700000000123/").append(i).append(".jpg\"");
		}
		body.append("]");
		for (int i = 0; i < coOwners.length; i++) {
			// The co_owner key is opened on the first co-owner and closed on the last, and is left
			// out when there are none; two co-owners give ,"co_owner":[u1,u2].
			body.append(i == 0 ? ",\"co_owner\":[" : ",").append(coOwners[i].uid).append(i == coOwners.length - 1 ? "]" : "");
		}
		return Users.api().AddStory(by.uid, body.append("}").toString(), Users.now(), by.token).data.sid;
	}

	/** Starts the app as the user and opens the story from the living room's feed. */
	static Activity openStory(Users me, String title) {
		me.useInApp();
		AppHost.launch();
		// Returns the details screen that the tap opens.
		return AppHost.click(title);
	}

	static String text(String id) {
		return ((TextView) AppHost.find(id)).getText().toString();
	}

	/**
	 * A friend's public story with three photos: the title, date and single author show, both
	 * pagers hold three photos, and tapping the second medium photo opens the full-screen pager on
	 * that same photo.
	 */
	@Test
	public void viewAFriendsStoryAndOpenAMediumPhotoFullScreen() {
		Users ann = user("Ann"), bob = user("Bob");
		bob.befriend(ann);
		String sid = addStory(bob, "public", "海边", 3);
		openStory(ann, "海边");
		assertEquals("海边", text("activity_sdetail_title"));
		assertEquals("2023.11.15", text("activity_sdetail_date"));
		assertEquals("作者 (1)", text("owner_num"));
		assertNotNull(AppHost.find("Bob"));
		ViewPager medium = (ViewPager) AppHost.find("view_m");
		assertEquals(3, medium.getAdapter().getCount());
		assertEquals(3, ((ViewPager) AppHost.find("view_s")).getAdapter().getCount());
		// Swipes to the second photo, whose page carries the tag 1.
		AppHost.swipe("view_m", true);
		medium.findViewWithTag(1).performClick();
		assertTrue(AppHost.settle() instanceof PhotoShow);
		ViewPager large = (ViewPager) AppHost.find("view_l");
		assertEquals(3, large.getAdapter().getCount());
		// The full-screen pager opens at the tapped index.
		assertEquals(1, large.getCurrentItem());
	}

	/**
	 * A 1080 x 1080 ARGB_8888 bitmap takes 1080*1080*4 = 4,665,600 bytes, and the cache must still
	 * hold it right after the put.
	 */
	@Test
	public void aLargePhotoStaysInTheMemoryCache() {
		Users ann = user("Ann");
		addStory(ann, "public", "海边", 1);
		LruImageCache cache = LruImageCache.getInstance(openStory(ann, "海边"));
		Bitmap photo = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
		// Keyed like the photo URLs the screen loads: the server, /mm/, the photo path and an @
		// suffix.
		String url = AppHost.server.url() + "/mm/" + ann.uid + "/1700000000123/0.jpg@b";
		cache.putBitmap(url, photo);
		assertSame(photo, cache.getBitmap(url));
	}

	/**
	 * The reload on coming back must bring in the new comment c2 while the authors and c1 stay
	 * listed only once.
	 */
	@Test
	public void aReloadOnComingBackShowsAuthorsAndCommentsOnce() {
		Users ann = user("Ann"), bob = user("Bob");
		String sid = addStory(ann, "public", "海边", 1, bob);
		Users.api().AddStroyComment(bob.uid, sid, Users.now(), "{\"msg\":\"c1\"}", bob.token);
		openStory(ann, "海边");
		com.peltenor.helper.refreshHelper.getInstance().storydetails = true; // another screen asks for a reload
		AppHost.click("detail_menu");
		AppHost.click("照片归属");
		Users.api().AddStroyComment(bob.uid, sid, Users.now(), "{\"msg\":\"c2\"}", bob.token);
		// Coming back from the ascription screen is what triggers the reload.
		assertTrue(AppHost.back() instanceof home_story_details);
		assertNotNull(AppHost.find("Bob：c2"));
		assertNotNull(AppHost.find("Bob：c1"));
		// The [2] lookups must find nothing, so neither the comment nor the author was added a
		// second time.
		assertNull(AppHost.find("Bob：c1[2]"));
		assertNull(AppHost.find("Bob[2]"));
		AppHost.click("detail_menu");
		AppHost.click("照片归属");
		// The ascription list opened after the reload also lists Bob only once.
		assertNotNull(AppHost.find("Bob"));
		assertNull(AppHost.find("Bob[2]"));
	}

	/**
	 * Praise is counted by the server: one tap adds ann's praise, a second removes it, and the
	 * screen follows each reply.
	 */
	@Test
	public void praiseAndUnpraiseFollowTheServer() {
		Users ann = user("Ann"), bob = user("Bob");
		bob.befriend(ann);
		String sid = addStory(bob, "public", "海边", 1);
		openStory(ann, "海边");
		assertEquals("赞", text("praise_number"));
		// With no praise, the praise list is not on screen.
		assertNull(AppHost.find("praiselayout"));
		AppHost.click("praise1");
		assertNotNull(AppHost.await("赞过", 5000));
		assertEquals("Ann", text("praisedperson"));
		assertEquals("已赞", text("praisednums"));
		// details reads as the author, so this checks the server's count, not the screen's.
		assertEquals("1", details(bob, sid).praise_num);
		AppHost.click("praise1");
		assertNotNull(AppHost.await("赞", 5000));
		assertNull(AppHost.find("praiselayout"));
		assertEquals("0", details(bob, sid).praise_num);
	}

	/**
	 * Nine comments are seeded; adding a comment and a reply takes the count to 11, the reply
	 * appears only after a load-more pull, and deleting ann's own comment brings the count back to
	 * 10.
	 */
	@Test
	public void commentsAddReplyLoadMoreAndDeleteOwn() {
		Users ann = user("Ann"), bob = user("Bob");
		bob.befriend(ann);
		String sid = addStory(bob, "public", "海边", 1);
		for (int i = 1; i <= 9; i++) {
			Users.api().AddStroyComment(bob.uid, sid, Users.now(), "{\"msg\":\"c" + i + "\"}", bob.token);
		}
		openStory(ann, "海边");
		assertEquals("9", text("commentnumber"));
		AppHost.type("edit4", "hello");
		AppHost.click("sendButton");
		assertNotNull(AppHost.await("Ann：hello", 5000));
		// Tapping another user's comment turns the next send into a reply to them.
		AppHost.click("Bob：c1");
		assertEquals("回复Bob：", ((TextView) AppHost.find("edit4")).getHint().toString());
		AppHost.type("edit4", "hi");
		AppHost.click("sendButton");
		assertNotNull(AppHost.await("更多评论", 5000));
		assertEquals("11", text("commentnumber"));
		// The reply is not shown yet; the pull below loads it.
		assertNull(AppHost.find("Ann回复Bob：hi"));
		AppHost.pull("story_details_scrollview", false);
		assertNotNull(AppHost.await("Ann回复Bob：hi", 5000));
		AppHost.longClick("Ann：hello");
		// Long-pressing one's own comment offers the delete confirm.
		AppHost.click("确认");
		assertNotNull(AppHost.await("10", 5000));
		assertNull(AppHost.find("Ann：hello"));
		assertEquals(10, Users.api().GetStroyComment(bob.uid, sid, "", Users.now(), bob.token).data.comment_num);
	}

	/**
	 * Each tag reads back as [name, count, flag], with flag 1 where the reading user, ann here,
	 * has liked it. Her new tag starts at [旅行, 1, 1], tapping bob's 美食 likes it (2, 1), and
	 * tapping it again unlikes it (1, 0).
	 */
	@Test
	public void storyTagsAddLikeUnlikeAndDeleteOnlyOwnLike() {
		Users ann = user("Ann"), bob = user("Bob");
		bob.befriend(ann);
		String sid = addStory(bob, "public", "海边", 1);
		Users.api().StoryTag("add", bob.uid, sid, "{\"tags\":[\"美食\"]}", Users.now(), bob.token);
		openStory(ann, "海边");
		AppHost.click("Tag_img1");
		AppHost.type("edit4", "旅行");
		AppHost.click("sendButton");
		assertEquals("[[美食, 1, 0], [旅行, 1, 1]]", tags(ann, sid));
		assertNotNull(AppHost.find("旅行"));
		AppHost.click("美食");
		assertEquals("[[美食, 2, 1], [旅行, 1, 1]]", tags(ann, sid));
		assertNotNull(AppHost.find("2"));
		AppHost.click("美食");
		assertEquals("[[美食, 1, 0], [旅行, 1, 1]]", tags(ann, sid));
		// Tapping a tag that only ann has liked asks to delete it instead of unliking it.
		AppHost.click("旅行");
		assertEquals("确认删除该标签", text("message"));
		AppHost.click("确认");
		assertEquals("[[美食, 1, 0]]", tags(ann, sid));
		assertNull(AppHost.find("旅行"));
	}

	/**
	 * Tags laid out on the first row must keep the width they measured.
	 */
	@Test
	public void storyTagsOnTheFirstRowKeepTheirWidth() {
		Users ann = user("Ann");
		String sid = addStory(ann, "public", "海边", 1);
		Users.api().StoryTag("add", ann.uid, sid, "{\"tags\":[\"美食\",\"旅行\",\"读书\"]}", Users.now(), ann.token);
		openStory(ann, "海边");
		ViewGroup tags = (ViewGroup) AppHost.need("view_mylinearlayout");
		assertEquals(3, tags.getChildCount());
		for (int i = 0; i < tags.getChildCount(); i++) {
			View tag = tags.getChildAt(i);
			assertEquals(tag.getMeasuredWidth(), tag.getWidth());
		}
	}

	static String tags(Users as, String sid) {
		return details(as, sid).tags.toString();
	}

	/**
	 * The owner moves a public story into the secret room and back through the menu, and the
	 * server's category follows each move.
	 */
	@Test
	public void ownerPutsTheStoryInTheSecretRoomAndBack() {
		Users ann = user("Ann");
		String sid = addStory(ann, "public", "海边", 1);
		openStory(ann, "海边");
		assertEquals("公开故事", text("detailstory"));
		AppHost.click("detail_menu");
		AppHost.click("放入密室");
		// The details screen closes after the move.
		assertFalse(AppHost.top() instanceof home_story_details);
		assertEquals("private", details(ann, sid).category);
		// The story is now only in the secret room's feed.
		AppHost.click("activity_main_foot_image_square");
		AppHost.click("海边");
		assertEquals("私密故事", text("detailstory"));
		AppHost.click("detail_menu");
		AppHost.click("放入客厅");
		assertEquals("public", details(ann, sid).category);
	}

	/**
	 * A category move on a story deleted elsewhere must end in the deleted-story toast.
	 */
	@Test
	public void aCategoryChangeTheServerRefusesIsNotShownAsDone() {
		Users ann = user("Ann");
		String sid = addStory(ann, "public", "海边", 1);
		openStory(ann, "海边");
		assertEquals(0, Users.api().DelStory(ann.uid, sid, Users.now(), ann.token).code); // deleted on another phone
		AppHost.click("detail_menu");
		AppHost.click("放入密室");
		assertEquals("该故事已被删除或不存在", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Deleting asks for confirmation; after it the details screen closes and the server no longer
	 * has the story.
	 */
	@Test
	public void ownerDeletesTheStoryAfterTheConfirm() {
		Users ann = user("Ann");
		String sid = addStory(ann, "public", "海边", 1);
		openStory(ann, "海边");
		AppHost.click("detail_menu");
		AppHost.click("删除");
		assertEquals("确认删除该故事么", text("message"));
		AppHost.click("确认");
		assertFalse(AppHost.top() instanceof home_story_details);
		// Calls the server directly rather than through details, which would fail here because it
		// asserts error type 0.
		assertEquals(10, Users.api().GetStoryDetails_HttpGet(ann.uid, sid, Users.now(), ann.token).errortype);
	}

	/**
	 * Ann adds two photos and bob, a co-owner, adds one; the ascription screen lists each author's
	 * photos beside their nick.
	 */
	@Test
	public void ownerSeesWhoUploadedWhichPhoto() {
		Users ann = user("Ann"), bob = user("Bob");
		String sid = addStory(ann, "public", "海边", 2, bob);
		Users.api().ModifyStory(bob.uid, sid, "{\"photos\":{\"add\":[\"/" + bob.uid + "/1700000000456/0.jpg\"]}}", Users.now(), bob.token);
		openStory(ann, "海边");
		assertEquals("作者 (2)", text("owner_num"));
		AppHost.click("detail_menu");
		AppHost.click("照片归属");
		assertTrue(AppHost.top() instanceof photo_Ascription_Activity);
		assertNotNull(AppHost.find("海边"));
		assertEquals(2, photosBesideNick("Ann"));
		assertEquals(1, photosBesideNick("Bob"));
	}

	/** The number of photos in the grid of the ascription row that shows this nick. */
	static int photosBesideNick(String nick) {
		View row = AppHost.find(nick);
		// Climbs from the nick's text view to the row directly inside the ListView, whose grid
		// holds that author's photos.
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		return ((android.widget.GridView) row.findViewById(com.peltenor.peltenor.thinkalloy.ztalk.R.id.photolist_gridview)).getAdapter().getCount();
	}

	static com.peltenor.bean.GetStoryDetailsjsonbean.story_data details(Users as, String sid) {
		com.peltenor.bean.GetStoryDetailsjsonbean reply = Users.api().GetStoryDetails_HttpGet(as.uid, sid, Users.now(), as.token);
		// A non-zero errortype fails the test with the server's errormsg as the message.
		assertEquals(reply.errormsg, 0, reply.errortype); // not the app's cached copy
		return reply.data;
	}

	/**
	 * The feed still lists the story when it is deleted on the server, so the tap reaches a story
	 * that is gone.
	 */
	@Test
	public void aDeletedStoryToastsAndCloses() {
		Users ann = user("Ann"), bob = user("Bob");
		bob.befriend(ann);
		String sid = addStory(bob, "public", "海边", 1);
		ann.useInApp();
		AppHost.launch();
		// Waits up to 10 s for the feed to show the story before deleting it, so the tap lands on
		// its row.
		assertNotNull(AppHost.await("海边", 10000));
		assertEquals(0, Users.api().DelStory(bob.uid, sid, Users.now(), bob.token).code);
		AppHost.click("海边");
		assertEquals("该故事已被删除或不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.top() instanceof home_story_details);
	}

	@Test
	public void aReaderGetsNoMenuRepliesOnlyToOthersAndDeletesOnlyOwnComments() {
		Users ann = user("Ann"), bob = user("Bob");
		bob.befriend(ann);
		String sid = addStory(bob, "public", "海边", 1);
		Users.api().AddStroyComment(bob.uid, sid, Users.now(), "{\"msg\":\"hi\"}", bob.token);
		Users.api().AddStroyComment(ann.uid, sid, Users.now(), "{\"msg\":\"yo\"}", ann.token);
		openStory(ann, "海边");
		// A reader who is not an author gets no menu; the view is invisible rather than gone.
		assertEquals(View.INVISIBLE, AppHost.top().findViewById(com.peltenor.peltenor.thinkalloy.ztalk.R.id.detail_menu).getVisibility());
		AppHost.click("Ann：yo");
		// Tapping one's own comment does not start a reply, so the hint stays the plain one.
		assertEquals("添加评论", ((TextView) AppHost.find("edit4")).getHint().toString());
		AppHost.longClick("Bob：hi");
		// Long-pressing someone else's comment offers no delete confirm.
		assertNull(AppHost.find("确认"));
	}

	/**
	 * A tag of only spaces is refused in the app with its empty-content toast, and the server
	 * records no tag.
	 */
	@Test
	public void anEmptyTagIsRefusedWithTheAppsToast() {
		Users ann = user("Ann");
		String sid = addStory(ann, "public", "海边", 1);
		openStory(ann, "海边");
		AppHost.click("Tag_img1");
		AppHost.type("edit4", "  ");
		AppHost.click("sendButton");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(details(ann, sid).tags.isEmpty());
	}
}
