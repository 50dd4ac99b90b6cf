/*
 * Tests the Me tab: profile, personal tags, rows and logout. openMeTab signs up a user with a
 * portrait and tags through the server API before launch and opens the tab. The checks then
 * compare what the tab shows with the server's tag list, read through serverTags with the same
 * static user. Tags are added through the addtagtextview dialog and removed by tapping a tag and
 * confirming, and both must reach the server. Exiting goes through a SecurityManager that turns
 * System.exit into an exception.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.helper.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * Static and shared by serverTags, so each test must set it, through openMeTab or directly,
	 * before reading tags.
	 */
	static Users me;

	/** Signs a user up with these personal tags and opens the app on the Me tab. */
	static void openMeTab(String phone, String... tags) {
		me = Users.signUp(phone, "阿明").useInApp();
		// Gives the user a portrait path so the head photo's URL can be checked against it.
		Users.api().PostModifyUserProfile(me.uid, "{\"portrait\":\"/" + me.uid + "/1/0.jpg\"}", Users.now(), me.token);
		for (String tag : tags) {
			Users.api().Action_User_Tags("add", me.uid, "{\"tag\":\"" + tag + "\"}", Users.now(), me.token);
		}
		AppHost.launch();
		AppHost.click("activity_main_foot_image_me");
	}

	static List<String> serverTags() {
		return Users.api().Get_User_Tag_list(me.uid, me.uid, Users.now(), me.token).data;
	}

	@Test
	public void meTabShowsProfileAndTagsFoldsAddsAndDeletes() {
		openMeTab("13800000051", "旅行", "摄影", "美食", "跑步", "读书", "电影");
		assertEquals("阿明", ((android.widget.TextView) AppHost.need("nick_txt")).getText().toString());
		// The URL is the server's base, then "/mm", then the portrait path, then the "@s" suffix.
		assertEquals(AppHost.server.url() + "/mm/" + me.uid + "/1/0.jpg@s", ((NetworkImageView) AppHost.find("me_head_photo")).getImageURL());
		// With six tags the last one stays folded away until "全部" expands the list, and "收起" folds
		// it again.
		assertNull(AppHost.find("电影"));
		AppHost.click("全部");
		assertNotNull(AppHost.find("电影"));
		AppHost.click("收起");
		assertNull(AppHost.find("电影"));

		AppHost.click("addtagtextview");
		AppHost.type("addtagdialog_edit", "爬山");
		AppHost.click("确认");
		// The added tag is checked on the server first, then in the expanded list, because a
		// seventh tag is folded.
		assertTrue(serverTags().contains("爬山"));
		AppHost.click("全部");
		assertNotNull(AppHost.find("爬山"));

		// Tapping a tag and confirming deletes it both from the view and from the server's list.
		AppHost.click("旅行");
		AppHost.click("确认");
		assertNull(AppHost.find("旅行"));
		assertTrue(!serverTags().contains("旅行"));
	}

	@Test
	public void tagsOnTheFirstLineKeepTheirWidth() {
		openMeTab("13800000054", "旅行", "摄影", "美食");
		ViewGroup tags = (ViewGroup) AppHost.need("view_person_taglinearlayout");
		for (int i = 0; i < tags.getChildCount(); i++) {
			View tag = tags.getChildAt(i);
			// Measured width must equal laid-out width, so no tag on the first line is squeezed by
			// the layout.
			assertEquals(tag.getMeasuredWidth(), tag.getWidth());
		}
	}

	@Test
	public void aTagTooLongLosesWhatWasTypedPastItsLimit() {
		openMeTab("13800000055");
		AppHost.click("addtagtextview");
		EditText edit = (EditText) AppHost.need("addtagdialog_edit");
		edit.getText().insert(0, "山 水 山 水 山 水 山 水 山"); // 18 of 16, the spaces not counted
		// The text is cut where the limit is reached: eight characters and their spaces stay, and
		// the ninth character is dropped.
		assertEquals("山 水 山 水 山 水 山 水 ", edit.getText().toString());
		edit.setText("山水山水山水山水");
		edit.setSelection(0);
		edit.getText().insert(0, "a"); // typed in front of a full tag
		// Once the field is full, an insertion is refused even at the start; the field does not
		// drop its last character to make room.
		assertEquals("山水山水山水山水", edit.getText().toString());
	}

	@Test
	public void aDuplicateOrEmptyTagIsNotAdded() {
		openMeTab("13800000052", "旅行");
		AppHost.click("addtagtextview");
		AppHost.type("addtagdialog_edit", "旅行");
		AppHost.click("确认");
		assertEquals("该标签已存在", ShadowToast.getTextOfLatestToast());
		AppHost.click("addtagtextview");
		AppHost.type("addtagdialog_edit", "  ");
		AppHost.click("确认");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// After both refusals the server still holds only the original tag.
		assertEquals(List.of("旅行"), serverTags());
	}

	@Test
	public void aTagCanBeAddedAfterTheTagsFailedToLoad() {
		me = Users.signUp("13800000055", "阿明").useInApp();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// The tags fail to load while offline at launch. The network comes back before the add,
		// which must still work without a loaded list.
		net.setActiveNetworkInfo(null);
		AppHost.launch();
		AppHost.click("activity_main_foot_image_me");
		net.setActiveNetworkInfo(online);
		AppHost.click("addtagtextview");
		AppHost.type("addtagdialog_edit", "爬山");
		AppHost.click("确认");
		assertEquals(List.of("爬山"), serverTags());
	}

	@Test
	public void theMeTabShowsItsTwoRowsWhenItsViewIsMadeAgain() {
		openMeTab("13800000056");
		FragmentManager fm = ((FragmentActivity) AppHost.top()).getSupportFragmentManager();
		Fragment tab = null;
		for (Fragment f : fm.getFragments()) {
			// Keeps the last fragment_me among the manager's fragments.
			tab = f instanceof fragment_me ? f : tab;
		}
		// Detaching and then attaching the fragment destroys and recreates its view, so the two
		// rows must be rebuilt in the new view.
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		AppHost.settle();
		Shown.rows("me_listview", "[公开故事, 意见反馈]");
	}

	@Test
	public void rowsOpenMyStoriesAndTheNickScreen() {
		openMeTab("13800000053");
		me.addStory("我的第一个故事", "public", System.currentTimeMillis() / 1000);
		AppHost.click("公开故事");
		assertTrue(AppHost.top() instanceof PersonalStory_Activity);
		assertNotNull(AppHost.await("我的第一个故事", 5000));
		AppHost.back();
		AppHost.click("nick_txt");
		assertTrue(AppHost.top() instanceof setName_activity);
	}

	@Test
	public void anEmptyNickIsNotSaved() {
		openMeTab("13718000021");
		AppHost.click("nick_txt");
		AppHost.click("setname_btn");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof setName_activity);
		assertEquals("阿明", Users.api().GetUserProfile_HttpGet(me.uid, null, Users.now(), me.token).data.nick);
	}

	@Test
	public void aNickTheServerRefusesIsNotKeptHere() {
		openMeTab("13718000022");
		AppHost.click("nick_txt");
		// Signing up the same phone again gives the user a new token, so the server refuses the
		// one the app holds.
		Users.signUp("13718000022", "阿明"); // the same phone logs in elsewhere, so this token is refused
		AppHost.type("setname_text", "小明");
		AppHost.click("setname_btn");
		assertTrue(AppHost.top() instanceof setName_activity);
		// After the refusal the app stays on the nick screen and its stored nick is unchanged.
		assertEquals("阿明", UserUtils.GetNick());
	}

	@Test
	public void logOutAfterTheConfirmClearsTheToken() {
		openMeTab("13800000054");
		AppHost.click("exit_login");
		// Confirming logout calls System.exit. Throwing from checkExit stops it, and the message
		// records the status so that 0 can be checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			AppHost.click("确认");
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// After the exit, the stored token reads NODATA.
		assertEquals("NODATA", UserUtils.GetToken());
	}
}
