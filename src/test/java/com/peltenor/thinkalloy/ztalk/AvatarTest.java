/*
 * Checks both ways of changing the portrait from the Me tab: choose signs up a new user, opens the
 * avatar popup and taps a choice, and assertNewPortraitShown submits, then compares the server's
 * new portrait URL with the one the Me tab's image shows. The album test answers the picker itself
 * instead of going through AppHost's picker.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
	/**
	 * Set by choose and read by assertNewPortraitShown, so choose must run first in each test.
	 */
	static Users me;

	/** Opens the Me tab's avatar popup and taps one of its choices. */
	static Activity choose(String phone, String choice) {
		me = Users.signUp(phone, "me").useInApp();
		AppHost.launch();
		AppHost.click("activity_main_foot_image_me");
		AppHost.click("me_head_photo");
		return AppHost.click(choice);
	}

	/** After submit: back on the Me tab, which shows the portrait that the server now has. */
	static void assertNewPortraitShown() {
		AppHost.click("headtakephoto_submit");
		assertNotNull(AppHost.await("exit_login", 5000));
		String portrait = Users.api().GetUserProfile_HttpGet(me.uid, null, Users.now(), me.token).data.portrait;
		// The portrait must be under the user's id, then a number, then 0.jpg@s.
		assertTrue(portrait, portrait.matches(".*/mm/" + me.uid + "/\\d+/0\\.jpg@s"));
		assertEquals(portrait, ((NetworkImageView) AppHost.find("me_head_photo")).getImageURL());
	}

	@Test
	public void photoFromTheCameraBecomesThePortrait() {
		assertTrue(choose("13800000031", "拍照") instanceof headtakephoto_activity);
		AppHost.click("btn_shutter");
		assertNewPortraitShown();
	}

	@Test
	public void photoFromTheAlbumBecomesThePortrait() {
		Activity screen = choose("13800000032", "从相册选择");
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Registers content for the Uri, so the app can open the photo it gets back.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		// Delivered on the screen that started the pick, matched by the same intent.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertNotNull(((ImageView) AppHost.find("headphoto_img")).getDrawable());
		assertNewPortraitShown();
	}
}
