package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;

import com.peltenor.bean.Person;
import com.peltenor.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	Users amy, bob;

	/** Amy, a friend of Bob's, opens Bob's info; her address book may hold Bob's number. */
	void start(String... bobInContacts) {
		amy = Users.signUp("13800000001", "Amy");
		bob = Users.signUp("13800000002", "Bob");
		amy.befriend(bob);
		AppHost.launch();
		amy.useInApp();
		for (String name : bobInContacts) {
			Contacts.add(name, "138 0000 0002");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), friendsInfamation_Activity.class);
		intent.putExtra("user", new Person("", bob.uid, "", "Bob"));
		AppHost.open(intent);
	}

	@Test
	public void friendInfoOpensTheFriendsStories() {
		start();
		Shown.text("friendsinfamation_text", "Bob");
		AppHost.find("intostorylist").performClick();
		Intent stories = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonalStory_Activity.class.getName(), stories.getComponent().getClassName());
		assertEquals(bob.uid, ((User) stories.getSerializableExtra("user")).uid);
	}

	@Test
	public void remarkTakenFromTheContactsIsSavedAndShown() {
		start("鲍勃");
		AppHost.click("remark_relativie");
		assertTrue(AppHost.top() instanceof remark_Activity);
		Shown.text("remark_txt", "将手机通讯录\"鲍勃\"设置为备注");
		AppHost.click("remark_setting");
		AppHost.click("remark_send");
		assertTrue(AppHost.top() instanceof friendsInfamation_Activity);
		Shown.text("freindsinfamtion_remark_txt", "鲍勃");
	}

	@Test
	public void anEmptyRemarkIsRefused() {
		start();
		AppHost.click("remark_relativie");
		AppHost.click("remark_send");
		assertEquals("备注姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.top() instanceof remark_Activity);
	}
}
