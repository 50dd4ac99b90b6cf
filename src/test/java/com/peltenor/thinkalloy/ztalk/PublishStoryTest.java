/*
 * Exercises the publish flow from the main screen's take-picture button: title, date, category,
 * album and camera photos and co-authors, then polling the server until the background upload has
 * created the story. stories reads the server's list for one category, and loaded checks that the
 * feed's photo grid has drawn all three images. Uploads run on ImageUploadOss.singleService, which
 * the last test blocks and replaces to imitate the app stopping mid-upload.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.DatePickerDialog;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.camera_activity.CameraActivity;
import com.peltenor.helper.ImageUploadOss;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublishStoryTest {

	/** Lets the app run until done, for up to a minute (uploads take their time on a busy machine). */
	static void until(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			AppHost.settle();
		}
	}

	static List<GetStoryjsonbean.story_data> stories(Users u, String category) {
		// Reads the server's list, not the app's cache.
		return Users.api().GetStoryList_HttpGet(u.uid, category, null, Users.now(), u.token).data;
	}

	@Test
	public void publishesAlbumAndCameraPhotosWithACoAuthor() {
		Users bob = Users.signUp("13900000002", "bob");
		Users ann = Users.signUp("13900000001", "ann").useInApp();
		ann.befriend(bob);
		Gallery.fill();
		AppHost.launch();
		AppHost.click("activity_main_takepicture");
		AppHost.type("photo_submit_edittext", "海边");
		AppHost.click("photosubmittimepickrelative");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2020, 4, 17);
		// The picker's month is zero-based: (2020, 4, 17) is 17 May 2020, read back below as
		// 2020.05.17.
		AppHost.click("OK");
		// Makes the story private; it is later found in bob's private list and in his secret room.
		AppHost.click("waring_btn");
		AppHost.click("photosubmitxiangce");
		AppHost.click("id_bottom_ly");
		AppHost.click("Camera");
		GridView album = (GridView) AppHost.find("id_gridView");
		album.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		album.getChildAt(2).findViewById(R.id.id_item_image).performClick();
		// Two photos picked against the cap of 50.
		AppHost.click("确定(2/50)");
		assertTrue(AppHost.click("photosubmittakepic") instanceof CameraActivity);
		AppHost.click("btn_shutter");
		// Two album photos plus one camera photo.
		assertEquals(3, ((GridView) AppHost.find("photo_submit_gridview")).getCount());
		AppHost.click("photosubmittakeuser");
		AppHost.await("bob", 60000);
		AppHost.click("bob");
		AppHost.click("selectfriends_finished");
		// The submit returns to the main screen at once while the upload goes on in the
		// background.
		assertTrue(AppHost.click("photo_submit_title_submit_btn") instanceof MainActivity);
		until(() -> !stories(bob, "private").isEmpty()); // the photos go up, then the story
		GetStoryjsonbean.story_data story = stories(bob, "private").get(0);
		// The server keeps the time in seconds, hence the factor of 1000.
		assertEquals("2020.05.17", new SimpleDateFormat("yyyy.MM.dd").format(Long.parseLong(story.time) * 1000));
		// Each co_owner entry is a list whose first element is the uid.
		assertEquals(bob.uid, story.co_owner.get(0).get(0));
		bob.useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_square");
		assertEquals("海边", ((TextView) AppHost.need("homelist_titletext")).getText().toString());
		AdapterView<?> photos = (AdapterView<?>) AppHost.need("homelist_gridview");
		assertEquals(3, photos.getCount());
		// Grid items can be counted before their images arrive, so the drawables are awaited
		// separately.
		until(() -> loaded(photos)); // the feed loads them back from storage
		assertTrue(loaded(photos));
	}

	static boolean loaded(AdapterView<?> photos) {
		// Any laid out item without a drawable means the images are not loaded yet.
		for (int i = 0; i < photos.getChildCount(); i++) {
			if (((ImageView) photos.getChildAt(i).findViewById(R.id.home_list_gridview_item_img)).getDrawable() == null) {
				return false;
			}
		}
		// Zero children, as before layout, also counts as not loaded.
		return photos.getChildCount() == 3;
	}

	@Test
	public void theAlbumOpensOnAPhotoFolderWhenTheAppsOwnIsMissing() {
		Users.signUp("13900000031", "ann").useInApp();
		Gallery.fill();
		// The assertion needs the folder to exist and be deletable, meaning a file or an empty
		// directory, since File.delete returns false otherwise.
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "diversity").delete());
		AppHost.launch();
		AppHost.click("activity_main_takepicture");
		AppHost.click("photosubmitxiangce");
		// The three photos come from another folder.
		assertEquals(3, ((GridView) AppHost.find("id_gridView")).getCount());
	}

	@Test
	public void publishesAStoryWithoutPhotosOnlyAfterTheConfirm() {
		Users ann = Users.signUp("13900000011", "ann").useInApp();
		AppHost.launch();
		AppHost.click("activity_main_takepicture");
		// Submitting with no photos asks for confirmation first, and the cancel publishes nothing.
		AppHost.click("photo_submit_title_submit_btn");
		AppHost.click("取消");
		assertTrue(stories(ann, "public").isEmpty());
		AppHost.click("photo_submit_title_submit_btn");
		AppHost.click("确认");
		// Read at once, without polling: with no photos there is nothing to upload before the
		// story is added.
		GetStoryjsonbean.story_data story = stories(ann, "public").get(0);
		// An untouched title goes up as an empty string.
		assertEquals("", story.title);
		assertEquals(0, story.photos.size());
		assertTrue(AppHost.top() instanceof MainActivity);
	}

	@Test
	public void anUploadCutShortByAStopGoesOnAtTheNextStart() {
		Users ann = Users.signUp("13900000021", "ann").useInApp();
		Gallery.fill();
		AppHost.launch();
		CountDownLatch stopped = new CountDownLatch(1);
		// Occupies the single uploader thread, so the story's upload queues behind this task and
		// does not run.
		ImageUploadOss.singleService.execute(() -> {
			try {
				stopped.await(); // the uploader is busy until the app stops
			} catch (InterruptedException e) {
				// shutdownNow interrupts this wait, and the interrupt flag is restored before the
				// task ends.
				Thread.currentThread().interrupt();
			}
		});
		AppHost.click("activity_main_takepicture");
		AppHost.type("photo_submit_edittext", "未完");
		AppHost.click("photosubmittakepic");
		AppHost.click("btn_shutter");
		AppHost.click("photo_submit_title_submit_btn");
		// shutdownNow drops the queued upload task without running it.
		ImageUploadOss.singleService.shutdownNow(); // the app stops: the queued upload is gone
		// A shut-down executor rejects new tasks, so a fresh one must be installed before the next
		// launch.
		ImageUploadOss.singleService = Executors.newSingleThreadExecutor();
		assertTrue(stories(ann, "public").isEmpty());
		// The next launch must pick up the unfinished story and upload it.
		AppHost.launch();
		until(() -> !stories(ann, "public").isEmpty());
		GetStoryjsonbean.story_data story = stories(ann, "public").get(0);
		assertEquals("未完", story.title);
		// The single camera photo arrives with it.
		assertEquals(1, story.photos.size());
	}
}
