/*
 * Signs up two users, makes them friends, stores Amy as the app's user and opens testActivity,
 * then checks the first two messages it logs under the tag "data".
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Test
	public void debugScreenLogsTheFriendListByLetter() throws InterruptedException {
		Users amy = Users.signUp("13800000001", "Amy");
		Users bob = Users.signUp("13800000002", "Bob");
		amy.befriend(bob);
		AppHost.launch();
		amy.useInApp();
		AppHost.open(new Intent(RuntimeEnvironment.getApplication(), testActivity.class));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("data");
		// This polls every 50 ms, at most 100 times (about 5 s), because the log lines can arrive
		// after open returns. If fewer than two arrive, logs.get(1) fails with an index error
		// instead of an assertion.
		for (int wait = 0; logs.size() < 2 && wait < 100; wait++) {
			Thread.sleep(50);
			logs = ShadowLog.getLogsForTag("data");
		}
		// Bob has no remark, so his nick "Bob" decides his group, and his entry must sit under
		// letter B. The message doubles as the failure text.
		assertTrue(logs.get(0).msg, logs.get(0).msg.contains("B=[{") && logs.get(0).msg.contains("nick=Bob"));
		assertEquals("27", logs.get(1).msg);
	}
}
