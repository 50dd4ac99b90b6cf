/*
 * Creates test users by driving the app's DiversityHttpHelper against the server that AppHost
 * starts. signUp logs a phone in with the code read back from that server and sets the nick. The
 * instance methods then act as that user, signing each call with its uid and token, so signUp must
 * come before them.
 */
package com.peltenor.thinkalloy.ztalk;

import com.peltenor.bean.Loginjsonbean;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.UserUtils;

import org.robolectric.RuntimeEnvironment;

/**
 * Users for tests, made through the app's own server calls: a phone logs in with the code from
 * the stand-in server's inbox and gets a nick.
 */
public class Users {
	public final String uid;
	public final String token;
	public final String nick;

	private Users(String uid, String token, String nick) {
		this.uid = uid;
		this.token = token;
		this.nick = nick;
	}

	/**
	 * These are milliseconds cut down to whole seconds and sent as text. Every helper call below
	 * takes one.
	 */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static DiversityHttpHelper api() {
		return DiversityHttpHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Logs the phone in (a new phone makes a new user) and gives it the nick. */
	public static Users signUp(String phone, String nick) {
		AppHost.endPolling();
		AppHost.startServer();
		api().SendLoginSms(phone);
		// The code is read back for this phone, so SendLoginSms must run first. Signing up the
		// same phone again gives the same uid with a new token.
		Loginjsonbean login = api().Login_HttpGet(phone, AppHost.server.lastSms(phone));
		Users user = new Users(login.data.uid, login.data.token, nick);
		// The nick is put into the JSON as it is, without escaping, so it must not contain a quote
		// or a backslash.
		api().PostModifyUserProfile(user.uid, "{\"nick\":\"" + nick + "\"}", now(), user.token);
		return user;
	}

	/** Stores this user as the app's logged-in user, past the first-run guide. */
	public Users useInApp() {
		AppHost.reset(UserUtils.class, "msharedperferences"); // a test before may have left it on its own app
		UserUtils.getInstance(RuntimeEnvironment.getApplication());
		UserUtils.setIsfrist();
		UserUtils.SetUid(uid);
		UserUtils.SetToken(token);
		UserUtils.SetNick(nick);
		return this;
	}

	/** Adds a story without photos at time (epoch seconds) with these co-authors; returns its sid. */
	public String addStory(String title, String category, long time, Users... coOwners) {
		// The uids are joined with commas and left unquoted. For example, co-owners 10000002 and
		// 10000003 give "10000002,10000003", and co_owner becomes a JSON array of numbers.
		StringBuilder co = new StringBuilder();
		for (Users u : coOwners) {
			co.append(co.length() == 0 ? "" : ",").append(u.uid);
		}
		return api().AddStory(uid, "{\"time\":" + time + ",\"category\":\"" + category + "\",\"title\":\"" + title
				+ "\",\"photos\":[],\"co_owner\":[" + co + "]}", now(), token).data.sid;
	}

	/** Makes the two users friends: this one invites, the other accepts. */
	public Users befriend(Users other) {
		// The invitation goes out signed with this user's token. The acceptance swaps the uid
		// arguments and uses the other user's token, so it is made from the invitee's side.
		api().SendFriendInvitation(uid, other.uid, "{\"msg\":\"hi\"}", now(), token);
		api().AcceptFriendInvitation(other.uid, uid, now(), other.token);
		return this;
	}
}
