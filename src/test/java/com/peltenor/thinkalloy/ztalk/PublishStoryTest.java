package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.GridView;

import com.peltenor.bean.GetStoryDetailsjsonbean;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.camera_activity.CameraActivity;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublishStoryTest {

	/** Opens the publish screen as MainActivity's camera icon does from the given tab. */
	static Activity publish(String mode) {
		AppHost.reset(com.peltenor.helper.ImageUploadOss.class, "instance");
		return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), Photo_submit_Activity.class).putExtra("MODE", mode));
	}

	static List<GetStoryjsonbean.story_data> stories(Users u, String category) {
		return Users.api().GetStoryList_HttpGet(u.uid, category, null, Users.now(), u.token).data;
	}

	@Test
	public void publishesAlbumAndCameraPhotosWithACoAuthor() throws Exception {
		Users bob = Users.signUp("13900000002", "bob");
		Users ann = Users.signUp("13900000001", "ann").useInApp();
		ann.befriend(bob);
		Gallery.fill();
		publish("public");
		AppHost.type("photo_submit_edittext", "海边");
		AppHost.click("photosubmittimepickrelative");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2020, 4, 17);
		AppHost.click("OK");
		AppHost.click("waring_btn");
		AppHost.click("photosubmitxiangce");
		AppHost.click("id_bottom_ly");
		AppHost.click("Camera");
		GridView album = (GridView) AppHost.find("id_gridView");
		album.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		album.getChildAt(2).findViewById(R.id.id_item_image).performClick();
		AppHost.click("确定(2/50)");
		assertTrue(AppHost.click("photosubmittakepic") instanceof CameraActivity);
		AppHost.click("btn_shutter");
		assertEquals(3, ((GridView) AppHost.find("photo_submit_gridview")).getCount());
		AppHost.click("photosubmittakeuser");
		AppHost.click("bob");
		AppHost.click("selectfriends_finished");
		AppHost.click("photo_submit_title_submit_btn");
		for (int i = 0; i < 100 && stories(bob, "private").isEmpty(); i++) {
			AppHost.settle();
		}
		GetStoryjsonbean.story_data story = stories(bob, "private").get(0);
		assertEquals("海边", story.title);
		assertEquals("2020.05.17", new java.text.SimpleDateFormat("yyyy.MM.dd").format(Long.parseLong(story.time) * 1000));
		assertEquals(bob.uid, story.co_owner.get(0).get(0));
		assertEquals(3, story.photos.size());
		for (List<String> photo : story.photos) {
			try (InputStream in = new URL(photo.get(0)).openStream()) {
				byte[] jpeg = in.readAllBytes();
				assertTrue(jpeg.length > 100 && jpeg[0] == (byte) 0xff && jpeg[1] == (byte) 0xd8);
			}
		}
	}

	@Test
	public void publishesAStoryWithoutPhotosOnlyAfterTheConfirm() {
		Users ann = Users.signUp("13900000001", "ann").useInApp();
		publish("public");
		AppHost.click("photo_submit_title_submit_btn");
		AppHost.click("取消");
		assertTrue(stories(ann, "public").isEmpty());
		AppHost.click("photo_submit_title_submit_btn");
		AppHost.find("确认发布空故事么");
		AppHost.click("确认");
		GetStoryjsonbean.story_data story = stories(ann, "public").get(0);
		assertEquals("", story.title);
		assertEquals(0, story.photos.size());
		assertTrue(AppHost.top().isFinishing() || !(AppHost.top() instanceof Photo_submit_Activity));
	}
}
