package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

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
	static Users me;

	static Activity openAvatar(String phone, Integer tag) {
		me = Users.signUp(phone, "me");
		AppHost.launch();
		me.useInApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), headtakephoto_activity.class);
		return AppHost.open(tag == null ? intent : intent.putExtra("TAG", tag));
	}

	/** The portrait the server gives for me, or "" for none. */
	static String portrait() {
		return Users.api().GetUserProfile_HttpGet(me.uid, null, Users.now(), me.token).data.portrait;
	}

	@Test
	public void photoFromTheCameraBecomesThePortrait() {
		openAvatar("13800000031", 0);
		AppHost.click("btn_shutter");
		AppHost.click("headtakephoto_submit");
		assertTrue(AppHost.await("viewpager", 5000) != null);
		assertTrue(portrait().matches(".*/mm/" + me.uid + "/\\d+/0\\.jpg@s"));
	}

	@Test
	public void photoFromTheAlbumBecomesThePortrait() {
		Activity screen = openAvatar("13800000032", null);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertNotNull(((android.widget.ImageView) AppHost.find("headphoto_img")).getDrawable());
		AppHost.click("headtakephoto_submit");
		assertTrue(AppHost.await("viewpager", 5000) != null);
		assertTrue(portrait().matches(".*/mm/" + me.uid + "/\\d+/0\\.jpg@s"));
	}
}
