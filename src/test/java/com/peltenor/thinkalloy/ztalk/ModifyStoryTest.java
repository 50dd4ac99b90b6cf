/*
 * Drives the story edit screen end to end under Robolectric, setting up and checking stories
 * through the server API and driving screens by id names and visible texts through AppHost. Each
 * test signs up users, seeds a story with Users.api(), opens it through edit (launch, optional
 * secret room, story, menu, edit) and submits. Uploads run in the background, so until polls the
 * server's photo list or the screen's state before any results are read. reopen pulls the feed to
 * reload before the details screen is checked, and photos reduces the server's photo URLs to
 * upload paths so orders and names can be compared.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModifyStoryTest {

	/** Lets the app run until done, for up to a minute (uploads take their time on a busy machine). */
	static void until(BooleanSupplier done) {
		// The deadline is fixed once before the loop; if done is still false after a minute the
		// method just returns, and the caller's next assertion fails instead.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			AppHost.settle();
		}
	}

	/** Starts the app as the user, opens the story from the feed (the secret room's if private) and its menu's edit. */
	static Activity edit(Users me, String title, boolean secretRoom) {
		// The user must be made current before launch so the feed loads as them.
		me.useInApp();
		AppHost.launch();
		// The secret room's feed holds the private stories, so a private story can only be reached
		// after this tap.
		if (secretRoom) {
			AppHost.click("activity_main_foot_image_square");
		}
		AppHost.click(title);
		AppHost.click("detail_menu");
		// Returns the screen the edit entry opens, which the caller's later clicks act on.
		return AppHost.click("edit");
	}

	/** After the edit: the story opened again from the feed (pulled down to reload) shows the change. */
	static void reopen(String title) {
		// Without this reload the feed would still show the story as it was before the edit.
		AppHost.pull("home_list", true);
		assertTrue(AppHost.click(title) instanceof home_story_details);
	}

	static String text(String id) {
		// Text of the view with this id name on the top screen, as a plain String for
		// assertEquals.
		return ((TextView) AppHost.need(id)).getText().toString();
	}

	static String addStory(Users u, String title, String photos) {
		// The photos argument is spliced in raw, so callers pass already quoted, comma separated
		// JSON strings; the time is fixed at 1500000000 seconds and the category is public, and
		// the new story's sid is returned from the reply.
		return Users.api().AddStory(u.uid, "{\"time\":1500000000,\"category\":\"public\",\"title\":\"" + title + "\",\"photos\":[" + photos + "]}",
				Users.now(), u.token).data.sid;
	}

	/** Long-presses the grid's item at from and drags it over the item at to. */
	static void drag(GridView grid, int from, int to) {
		// Positions are child indexes, so both items must already be laid out on screen.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t, and the later event times, 600 and 700 ms after
		// it, make a held press that moves and then lifts over the target, each point 5 px inside
		// the item's top-left corner.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		// The long-click listener is called directly so the grid enters its drag mode without
		// waiting for a timed long press.
		grid.getOnItemLongClickListener().onItemLongClick(grid, a, from, grid.getItemIdAtPosition(from));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
		// Lets the reorder that the grid does on the lift run before the caller inspects the
		// children.
		AppHost.settle();
	}

	static List<String> photos(Users u, String sid) {
		List<String> paths = new ArrayList<>();
		// Reads the server's copy of the story, not the app's, so the order checked is the one
		// that was saved.
		for (List<Object> p : Users.api().GetStoryDetails_HttpGet(u.uid, sid, Users.now(), u.token).data.photos) {
			// Each photo entry is a list whose first element is itself a list starting with the
			// photo URL.
			String s = ((List<?>) p.get(0)).get(0).toString();
			// Keeps the part from the slash before the uid up to '@': indexOf("/mm/") + 3 lands on
			// the slash after mm, so a URL ending in /mm/5/1/0.jpg@b gives /5/1/0.jpg.
			paths.add(s.substring(s.indexOf("/mm/") + 3, s.indexOf('@')));
		}
		return paths;
	}

	/**
	 * Ann owns a story holding /1/0.jpg and /1/1.jpg. She renames it, sets its date, adds one
	 * album photo, reorders, deletes one photo and adds carol as co-author, and the server and the
	 * reopened details are then checked.
	 */
	@Test
	public void ownerChangesTitleDatePhotosAndCoAuthors() {
		Users carol = Users.signUp("13900000103", "carol");
		Users ann = Users.signUp("13900000101", "ann");
		ann.befriend(carol);
		Gallery.fill();
		String sid = addStory(ann, "旧标题", "\"/" + ann.uid + "/1/0.jpg\",\"/" + ann.uid + "/1/1.jpg\"");
		edit(ann, "旧标题", false);
		AppHost.type("photo_submit_edittext", "新标题");
		AppHost.click("photosubmittimepickrelative");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2021, 0, 2);
		// updateDate takes a zero-based month, so (2021, 0, 2) is 2 January 2021, which the
		// details later show as 2021.01.02.
		AppHost.click("OK");
		AppHost.click("photosubmitxiangce");
		AppHost.click("id_bottom_ly");
		AppHost.click("Camera");
		((GridView) AppHost.find("id_gridView")).getChildAt(0).findViewById(R.id.id_item_image).performClick();
		// The label counts the story's two photos plus the one just picked, against the cap of 50.
		AppHost.click("确定(3/50)");
		GridView grid = (GridView) AppHost.find("photo_submit_gridview");
		// The server order asserted below shows that the drag swaps the first and third items:
		// [0.jpg, 1.jpg, new] becomes [new, 1.jpg, 0.jpg], so the tag on item 1 deletes 1.jpg and
		// leaves [new, 0.jpg].
		drag(grid, 0, 2);
		grid.getChildAt(1).findViewById(R.id.home_list_gridview_item_tag).performClick();
		AppHost.click("canwritemode");
		AppHost.click("photosubmittakeuser");
		// The friend list loads from the server, so the test waits up to a minute for carol's row
		// before tapping it.
		AppHost.await("carol", 60000);
		AppHost.click("carol");
		AppHost.click("selectfriends_finished");
		AppHost.click("photo_submit_title_submit_btn");
		// Waits on the removed photo because the new photo is uploaded first and the story change
		// follows it; while 1.jpg is still listed, the change has not been saved.
		until(() -> !photos(ann, sid).contains("/" + ann.uid + "/1/1.jpg"));
		List<String> photos = photos(ann, sid);
		// The new photo gets a fresh upload path under ann's uid, which must not be the seeded
		// /1/0.jpg.
		assertTrue(photos.get(0).matches("/" + ann.uid + "/\\d+/0.jpg") && !photos.get(0).endsWith("/1/0.jpg"));
		assertEquals("/" + ann.uid + "/1/0.jpg", photos.get(1));
		reopen("新标题");
		assertEquals("2021.01.02", text("activity_sdetail_date"));
		// Two authors: the owner and the co-author added on the edit screen.
		assertEquals("作者 (2)", text("owner_num"));
		assertNotNull(AppHost.find("carol"));
		// Two photos remain in the medium pager, matching the server list.
		assertEquals(2, ((ViewPager) AppHost.find("view_m")).getAdapter().getCount());
	}

	/**
	 * A co-author edits a private story: the title and category are locked for them, but their
	 * photo changes go through.
	 */
	@Test
	public void coAuthorChangesOnlyPhotos() {
		Users bob = Users.signUp("13900000112", "bob");
		Users ann = Users.signUp("13900000111", "ann");
		ann.befriend(bob);
		Gallery.fill();
		// A private story with one owner photo and bob as co-owner; bob then adds two photos
		// through the API, so the server list starts as [/a/1/0.jpg, /b/2/0.jpg, /b/2/1.jpg].
		String sid = Users.api().AddStory(ann.uid, "{\"time\":1500000000,\"category\":\"private\",\"title\":\"旅行\",\"photos\":[\"/a/1/0.jpg\"],\"co_owner\":[" + bob.uid + "]}", Users.now(), ann.token).data.sid;
		Users.api().ModifyStory(bob.uid, sid, "{\"photos\":{\"add\":[\"/b/2/0.jpg\",\"/b/2/1.jpg\"]}}", Users.now(), bob.token);
		// true, because a private story is only found through the secret room.
		edit(bob, "旅行", true);
		// Adds one photo taken with the in-app camera.
		AppHost.click("photosubmittakepic");
		AppHost.click("btn_shutter");
		GridView grid = (GridView) AppHost.find("photo_submit_gridview");
		drag(grid, 0, 1);
		grid.getChildAt(0).findViewById(R.id.home_list_gridview_item_tag).performClick();
		AppHost.click("canwritemode");
		// For a co-author the category row is hidden and the title field is disabled.
		assertEquals(View.GONE, AppHost.top().findViewById(R.id.categorylayout).getVisibility());
		assertFalse(AppHost.find("photo_submit_edittext").isEnabled());
		AppHost.click("photo_submit_title_submit_btn");
		// Waits until the server no longer lists /b/2/0.jpg, the photo removed here.
		until(() -> !photos(ann, sid).contains("/b/2/0.jpg"));
		List<String> photos = photos(ann, sid);
		// The owner's photo keeps first place and bob's remaining old photo follows it, with the
		// new camera photo appended after them under bob's uid.
		assertEquals(List.of("/a/1/0.jpg", "/b/2/1.jpg"), photos.subList(0, 2));
		assertTrue(photos.get(2).matches("/" + bob.uid + "/\\d+/1.jpg"));
		reopen("旅行");
		assertEquals("私密故事", text("detailstory"));
		// The date is unchanged: the seeded 1500000000 seconds, formatted in the device's time
		// zone and computed here rather than hard-coded, so the check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(1500000000000L), text("activity_sdetail_date"));
		// Three photos: the owner's, bob's kept one and the new one.
		assertEquals(3, ((ViewPager) AppHost.find("view_m")).getAdapter().getCount());
	}

	/**
	 * A change made only of a deletion and a category switch needs no upload, so the edit screen
	 * finishes as soon as it submits.
	 */
	@Test
	public void withoutNewPhotosTheChangeIsSentAtOnce() {
		Users ann = Users.signUp("13900000121", "ann");
		String sid = addStory(ann, "家", "\"/" + ann.uid + "/1/0.jpg\",\"/" + ann.uid + "/1/1.jpg\"");
		edit(ann, "家", false);
		// Switches the story to private; afterwards it is found only through the secret room and
		// shows as private.
		AppHost.click("waring_btn");
		// Long-pressing the first photo shows the tag that removes it; the server result shows the
		// removed photo was 0.jpg.
		AppHost.longClick("home_list_gridview_item_img");
		AppHost.click("home_list_gridview_item_tag");
		AppHost.click("canwritemode");
		Activity screen = AppHost.click("photo_submit_title_submit_btn");
		// Waits only for the screen to finish and reads the server right after, so the change must
		// already be saved when the screen closes.
		until(screen::isFinishing);
		assertEquals(List.of("/" + ann.uid + "/1/1.jpg"), photos(ann, sid));
		// The story moved to the secret room, so reopen's feed pull happens there.
		AppHost.click("activity_main_foot_image_square");
		reopen("家");
		assertEquals("私密故事", text("detailstory"));
		assertEquals(1, ((ViewPager) AppHost.find("view_m")).getAdapter().getCount());
	}

	/**
	 * The story is deleted through the API while its edit screen is open, so the server refuses
	 * the submit.
	 */
	@Test
	public void aChangeTheServerRefusesLeavesTheScreenUsable() {
		Users ann = Users.signUp("13900000141", "ann");
		String sid = addStory(ann, "家", "\"/" + ann.uid + "/1/0.jpg\"");
		edit(ann, "家", false);
		assertEquals(0, Users.api().DelStory(ann.uid, sid, Users.now(), ann.token).code); // deleted on another phone
		AppHost.type("photo_submit_edittext", "新");
		AppHost.click("photo_submit_title_submit_btn");
		// The last dialog shown during the submit must be closed again after the refusal, and the
		// top screen must still be the edit screen rather than the feed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.top() instanceof ModifyStory_Activity);
	}

	/**
	 * Two friends co-author each other's stories; editing bob's story first must not leave bob in
	 * front when ann's own story is edited next.
	 */
	@Test
	public void theOwnersPortraitLeadsTheCoAuthorsOnASecondStory() {
		Users bob = Users.signUp("13900000152", "bob");
		Users ann = Users.signUp("13900000151", "ann");
		ann.befriend(bob);
		Users.api().PostModifyUserProfile(ann.uid, "{\"portrait\":\"/a/ann.jpg\"}", Users.now(), ann.token);
		Users.api().PostModifyUserProfile(bob.uid, "{\"portrait\":\"/b/bob.jpg\"}", Users.now(), bob.token);
		Users.api().AddStory(bob.uid, "{\"time\":1500000000,\"category\":\"public\",\"title\":\"他的\",\"photos\":[],\"co_owner\":[" + ann.uid + "]}", Users.now(), bob.token);
		Users.api().AddStory(ann.uid, "{\"time\":1400000000,\"category\":\"public\",\"title\":\"我的\",\"photos\":[],\"co_owner\":[" + bob.uid + "]}", Users.now(), ann.token);
		edit(ann, "他的", false);
		// Leaves the first edit screen through its back button and confirms leaving, then goes
		// back to the feed.
		AppHost.click("back_edit_text");
		AppHost.click("确认");
		AppHost.back();
		AppHost.click("我的");
		AppHost.click("detail_menu");
		AppHost.click("edit");
		// Item 0 of the co-author grid is the portrait path of the first author shown, and it must
		// be ann's, as she owns this story.
		String first = (String) ((GridView) AppHost.find("photo_friendselect_gridview")).getAdapter().getItem(0);
		assertTrue(first, first.contains("ann.jpg"));
	}

	/**
	 * The story already holds 48 photos, so a co-author may add only two more before the shared
	 * cap of 50.
	 */
	@Test
	public void albumAndCameraStopAtFiftyPhotosCountingTheOtherAuthors() {
		Users bob = Users.signUp("13900000132", "bob");
		Users ann = Users.signUp("13900000131", "ann");
		ann.befriend(bob);
		Gallery.fill();
		StringBuilder photos = new StringBuilder("\"/a/1/0.jpg\"");
		// Together with the first photo above, the loop's 1 to 47 make 48 photos in all.
		for (int i = 1; i < 48; i++) {
			photos.append(",\"/a/1/").append(i).append(".jpg\"");
		}
		Users.api().AddStory(ann.uid, "{\"time\":1500000000,\"category\":\"public\",\"title\":\"多\",\"photos\":[" + photos + "],\"co_owner\":[" + bob.uid + "]}", Users.now(), ann.token);
		edit(bob, "多", false);
		AppHost.click("photosubmitxiangce");
		AppHost.click("id_bottom_ly");
		AppHost.click("Camera");
		GridView album = (GridView) AppHost.find("id_gridView");
		// Three album taps, but the third one is not counted.
		for (int i = 0; i < 3; i++) {
			album.getChildAt(i).findViewById(R.id.id_item_image).performClick();
		}
		// 48 existing plus 2 picked reaches 50, which is also the label's exact text.
		AppHost.click("确定(50/50)");
		// The co-author's grid lists only the two photos they added.
		assertEquals(2, ((GridView) AppHost.find("photo_submit_gridview")).getCount());
		AppHost.click("photosubmittakepic");
		AppHost.click("btn_shutter");
		// The camera refuses a 51st photo with this toast.
		assertEquals("最多50张照片", ShadowToast.getTextOfLatestToast());
		AppHost.click("img_finished");
		// Leaving the camera adds nothing to the grid.
		assertEquals(2, ((GridView) AppHost.find("photo_submit_gridview")).getCount());
	}
}
