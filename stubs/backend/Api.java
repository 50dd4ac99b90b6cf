/*
 * Stand-in for the ztalk app's backend server (NOT the real one): the /0.5/ API calls, written from
 * the app's callers (shared/notes/api.md), with all data kept in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.sourceforge.pinyin4j.PinyinHelper;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** The API calls and their data. Every call runs under this object's lock. */
final class Api {
	static final String BUCKET = "ztalk";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Set<String> UNSIGNED = Set.of("login", "send_login_sms", "env");
	private static final int PAGE = 10;

	@SuppressWarnings("serial")
	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String error) {
			super(error);
			this.code = code;
		}
	}

	private record Req(User me, Map<String, String> q, String body) {}

	private interface Endpoint {
		Object run(Req r);
	}

	private static final class User {
		final String uid, phone;
		final long ctime = now();
		long mtime = ctime, requestsSeen;
		String nick = "", portrait = "", token;
		final List<String> tags = new ArrayList<>();
		/** This user's side of each friendship, keyed by the other uid. */
		final Map<String, Link> links = new LinkedHashMap<>();
		final List<Note> notes = new ArrayList<>();
		final Map<String, Long> notesSeen = new HashMap<>();

		User(String uid, String phone) {
			this.uid = uid;
			this.phone = phone;
		}
	}

	private static final class Link {
		String status, msg = "", remark = "";
		final long ctime = now();
		long mtime, seq;
	}

	private record Photo(String path, String by) {}

	private record Comment(String cid, String from, String to, String msg, long ctime) {}

	private record Note(long seq, String category, String from, String sid, String bucket, String photo,
			long time, String comment, List<String> tags, long ctime) {}

	private static final class Sms {
		final String code;
		int wrong;

		Sms(String code) {
			this.code = code;
		}
	}

	private static final class Story {
		final String sid, owner;
		String title, category;
		long time, mtime;
		final long ctime = now();
		final Set<String> coOwners = new LinkedHashSet<>(), praisers = new LinkedHashSet<>();
		final List<Photo> photos = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
		final Map<String, Set<String>> tags = new LinkedHashMap<>();

		Story(String sid, String owner) {
			this.sid = sid;
			this.owner = owner;
		}

		boolean member(String uid) {
			return owner.equals(uid) || coOwners.contains(uid);
		}

		List<String> others(String uid) {
			List<String> all = new ArrayList<>(List.of(owner));
			all.addAll(coOwners);
			all.remove(uid);
			return all;
		}
	}

	private record Page(List<Object> items, String next) {}

	private final String base, ossKeyId, ossSecret;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>(), byPhone = new HashMap<>();
	private final Map<String, Story> stories = new LinkedHashMap<>();
	private final Map<String, Sms> codes = new HashMap<>();
	private final Map<String, String> inbox = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private long seq, nextUid = 10000001, nextSid = 1, nextCid = 1;

	Api(String base) {
		this.base = base;
		ossKeyId = randomHex(8);
		ossSecret = randomHex(20);
		endpoints.put("send_login_sms", this::sendLoginSms);
		endpoints.put("login", this::login);
		endpoints.put("env", r -> m("code", 0, "oss", m("host", base.substring("http://".length()), "bucket", BUCKET,
				"sock_timeout", 30000, "conn_timeout", 30000, "max_conn", 5)));
		endpoints.put("get_oss_sig", r -> m("code", "0", "data", m("sig", ossAuthorization(body(r)))));
		endpoints.put("get_user_profile", this::getUserProfile);
		endpoints.put("modify_user_profile", this::modifyUserProfile);
		endpoints.put("get_user_list", this::getUserList);
		endpoints.put("send_friend_invitation", this::sendFriendInvitation);
		endpoints.put("accept_friend_invitation", this::acceptFriendInvitation);
		endpoints.put("update_friend_info", this::updateFriendInfo);
		endpoints.put("get_friend_list", this::getFriendList);
		endpoints.put("reset_friend_request_num", r -> {
			r.me.requestsSeen = seq;
			return ok();
		});
		endpoints.put("add_story", this::addStory);
		endpoints.put("get_story_list", this::getStoryList);
		endpoints.put("get_story_details", this::getStoryDetails);
		endpoints.put("modify_story", this::modifyStory);
		endpoints.put("del_story", this::delStory);
		endpoints.put("add_story_praise", r -> praise(r, true));
		endpoints.put("del_story_praise", r -> praise(r, false));
		endpoints.put("add_story_comment", this::addStoryComment);
		endpoints.put("del_story_comment", this::delStoryComment);
		endpoints.put("get_story_comment_list", this::getStoryCommentList);
		endpoints.put("add_story_tag", this::addStoryTag);
		endpoints.put("del_story_tag", this::delStoryTag);
		endpoints.put("get_user_tag_list", r -> ok(target(r).tags));
		endpoints.put("add_user_tag", r -> userTag(r, true));
		endpoints.put("del_user_tag", r -> userTag(r, false));
		endpoints.put("get_notification_list", this::getNotificationList);
		endpoints.put("clear_notification_list", r -> {
			String bucket = category(r.q.get("category"));
			r.me.notes.removeIf(n -> n.bucket.equals(bucket));
			return ok();
		});
		endpoints.put("reset_notification_num", r -> {
			r.me.notesSeen.put(category(r.q.get("category")), seq);
			return ok();
		});
		endpoints.put("get_prompt_num", this::getPromptNum);
		endpoints.put("add_feedback", this::addFeedback);
	}

	/**
	 * Runs one call. path is the raw request path, q the raw query in order, body the POST body (null
	 * for GET). Returns the JSON reply, or null when there is no such call.
	 */
	synchronized String call(String path, Map<String, String> q, String body) {
		String name = path.substring("/0.5/".length());
		Endpoint endpoint = endpoints.get(name);
		if (endpoint == null) {
			return null;
		}
		Object reply;
		try {
			User me = null;
			if (!UNSIGNED.contains(name)) {
				me = users.get(q.get("uid"));
				if (me == null || me.token == null || !sign(path, q, body, me.token).equals(q.get("sig"))) {
					throw new Fail(-3, "INVALID_TOKEN");
				}
			}
			reply = endpoint.run(new Req(me, q, body));
		} catch (Fail f) {
			reply = m("code", f.code, "data", m("error", f.getMessage()));
		} catch (RuntimeException e) { // a malformed body or parameter
			System.err.println(path + ": " + e);
			reply = m("code", -2, "data", m("error", "INVALID_PARAM"));
		}
		return GSON.toJson(reply);
	}

	synchronized String lastSms(String phone) {
		return inbox.get(phone);
	}

	synchronized List<String> feedback() {
		return List.copyOf(feedback);
	}

	/** The OSS V1 Authorization value for a string to sign. */
	String ossAuthorization(String toSign) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(ossSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return "OSS " + ossKeyId + ":"
					+ Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 of path, the query values but sig (the body goes just before ratio, else optime), token. */
	private static String sign(String path, Map<String, String> q, String body, String token) {
		List<String> parts = new ArrayList<>(List.of(path));
		String bodySlot = q.containsKey("ratio") ? "ratio" : "optime";
		q.forEach((k, v) -> {
			if (body != null && k.equals(bodySlot)) {
				parts.add(body);
			}
			if (!k.equals("sig")) {
				parts.add(v);
			}
		});
		parts.add(token);
		try {
			return hex(MessageDigest.getInstance("MD5")
					.digest(String.join("\n", parts).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- login

	private Object sendLoginSms(Req r) {
		String phone = phone(r);
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone, new Sms(code));
		inbox.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok();
	}

	private Object login(Req r) {
		String phone = phone(r);
		Sms sms = codes.get(phone);
		if (sms == null) {
			throw fail("NO_SMS");
		}
		if (sms.wrong > 3) {
			throw fail("TOO_MANY_RETRIES");
		}
		if (!sms.code.equals(r.q.get("sms"))) {
			throw fail(++sms.wrong > 3 ? "TOO_MANY_RETRIES" : "WRONG_SMS");
		}
		codes.remove(phone);
		User u = byPhone.computeIfAbsent(phone, p -> {
			User n = new User(String.valueOf(nextUid++), p);
			users.put(n.uid, n);
			return n;
		});
		u.token = randomHex(16);
		return ok(m("uid", u.uid, "token", u.token, "nick", u.nick));
	}

	private static String phone(Req r) {
		String phone = r.q.get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw fail("INVALID_PHONE_NUM");
		}
		return phone;
	}

	// ---- users and friends

	private Object getUserProfile(Req r) {
		User u = target(r);
		return ok(m("nick", u.nick, "phone", u.phone, "portrait", portrait(u), "remark", remark(r.me, u.uid),
				"ctime", str(u.ctime), "mtime", str(u.mtime)));
	}

	private Object modifyUserProfile(Req r) {
		JsonObject b = obj(r);
		String nick = opt(b, "nick", r.me.nick), portrait = path(opt(b, "portrait", r.me.portrait));
		r.me.nick = nick;
		r.me.portrait = portrait;
		r.me.mtime = now();
		return ok();
	}

	private Object getUserList(Req r) {
		Map<String, Object> found = new LinkedHashMap<>();
		for (String phone : strings(json(r))) {
			User u = byPhone.get(phone);
			if (u != null) {
				found.put(phone, List.of(u.uid, portrait(u)));
			}
		}
		return ok(found);
	}

	private Object sendFriendInvitation(Req r) {
		User f = friend(r);
		String msg = opt(obj(r), "msg", "");
		Link mine = r.me.links.get(f.uid);
		if (mine != null && mine.status.equals("response_pending")) { // they asked first: this accepts
			return acceptFriendInvitation(r);
		}
		if (mine == null || !mine.status.equals("accepted")) { // new, or asked again
			link(r.me, f.uid, "request_pending").msg = msg;
			link(f, r.me.uid, "response_pending").msg = msg;
		}
		return ok();
	}

	private Object acceptFriendInvitation(Req r) {
		User f = friend(r);
		Link mine = r.me.links.get(f.uid);
		if (mine == null || mine.status.equals("request_pending")) {
			throw fail("ILLEGAL_ACCESS");
		}
		link(r.me, f.uid, "accepted");
		link(f, r.me.uid, "accepted");
		return ok();
	}

	private Object updateFriendInfo(Req r) {
		Link mine = r.me.links.get(friend(r).uid);
		if (mine == null) {
			throw fail("ILLEGAL_ACCESS");
		}
		mine.remark = opt(obj(r), "remark", "");
		mine.mtime = now();
		return ok();
	}

	private Object getFriendList(Req r) {
		List<String> uids = new ArrayList<>(r.me.links.keySet());
		Function<String, Map<String, Object>> entry = uid -> {
			User f = users.get(uid);
			Link l = r.me.links.get(uid);
			return m("uid", uid, "display_name", display(r.me, uid), "nick", f.nick, "portrait", portrait(f),
					"phone", f.phone, "status", l.status, "msg", l.msg, "remark", l.remark, "ctime", str(l.ctime),
					"mtime", str(l.mtime));
		};
		switch (String.valueOf(r.q.get("orderby"))) {
		case "time":
			uids.sort(Comparator.comparingLong((String uid) -> r.me.links.get(uid).seq).reversed());
			return ok(uids.stream().map(entry).toList());
		case "phone":
			Map<String, Object> phones = new LinkedHashMap<>();
			uids.forEach(uid -> phones.put(users.get(uid).phone, entry.apply(uid)));
			return ok(phones);
		case "alphabet":
			Map<String, List<Object>> groups = new LinkedHashMap<>();
			groups.put("", new ArrayList<>());
			for (char c = 'A'; c <= 'Z'; c++) {
				groups.put(String.valueOf(c), new ArrayList<>());
			}
			Collator collator = Collator.getInstance(Locale.CHINA);
			uids.sort(Comparator.comparing(uid -> display(r.me, uid), collator));
			uids.forEach(uid -> groups.get(initial(display(r.me, uid))).add(entry.apply(uid)));
			return ok(groups);
		default:
			throw fail("INVALID_PARAM");
		}
	}

	/** "A".."Z" for a name starting with a latin letter or a Chinese character (its pinyin), else "". */
	private static String initial(String name) {
		if (name.isEmpty()) {
			return "";
		}
		char c = name.charAt(0);
		if (c >= 128) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			c = pinyin == null || pinyin.length == 0 || pinyin[0].isEmpty() ? ' ' : pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "";
	}

	private Link link(User u, String other, String status) {
		Link l = u.links.computeIfAbsent(other, k -> new Link());
		l.status = status;
		l.mtime = now();
		l.seq = ++seq;
		return l;
	}

	private User friend(Req r) {
		User f = user(r.q.get("friend"));
		if (f == r.me) {
			throw fail("ILLEGAL_ACCESS");
		}
		return f;
	}

	/** The user of query "user", or the caller when it is absent. */
	private User target(Req r) {
		return r.q.containsKey("user") ? user(r.q.get("user")) : r.me;
	}

	private User user(String uid) {
		User u = uid == null ? null : users.get(uid);
		if (u == null) {
			throw fail("ILLEGAL_ACCESS");
		}
		return u;
	}

	private boolean friends(User u, String other) {
		Link l = u.links.get(other);
		return l != null && l.status.equals("accepted");
	}

	private String remark(User viewer, String uid) {
		Link l = viewer.links.get(uid);
		return l == null ? "" : l.remark;
	}

	private String display(User viewer, String uid) {
		String remark = remark(viewer, uid);
		return remark.isEmpty() ? users.get(uid).nick : remark;
	}

	private Object userTag(Req r, boolean add) {
		String tag = opt(obj(r), "tag", "");
		if (tag.isBlank()) {
			throw fail("INVALID_PARAM");
		}
		r.me.tags.remove(tag);
		if (add) {
			r.me.tags.add(tag);
		}
		return ok(r.me.tags);
	}

	// ---- stories

	private Object addStory(Req r) {
		JsonObject b = obj(r);
		String category = category(opt(b, "category", null)), title = opt(b, "title", "");
		long time = b.has("time") ? b.get("time").getAsLong() : 0;
		List<String> photos = strings(b.get("photos")), coOwners = strings(b.get("co_owner"));
		coOwners.forEach(this::user);
		Story s = new Story(String.valueOf(nextSid++), r.me.uid);
		s.category = category;
		s.title = title;
		s.time = time == 0 ? now() : time;
		s.mtime = s.ctime;
		photos.forEach(p -> s.photos.add(new Photo(path(p), r.me.uid)));
		coOwners.stream().filter(uid -> !uid.equals(s.owner)).forEach(s.coOwners::add);
		stories.put(s.sid, s);
		notify(s, r.me.uid, s.coOwners, "join_story", "", List.of());
		return ok(m("sid", s.sid));
	}

	private Object getStoryList(Req r) {
		String category = category(r.q.get("category")), who = r.q.get("user");
		if (who != null && user(who) != r.me && !friends(r.me, who)) {
			throw fail("ILLEGAL_ACCESS");
		}
		List<Story> list = stories.values().stream()
				.filter(s -> s.category.equals(category) && visible(s, r.me) && (who == null || s.member(who)))
				.sorted(Comparator.comparingLong((Story s) -> s.time).thenComparingLong(s -> Long.parseLong(s.sid))
						.reversed())
				.toList();
		Page page = page(list, r, s -> {
			Map<String, Object> item = m("sid", s.sid, "owner", s.owner, "display_name", display(r.me, s.owner),
					"portrait", portrait(users.get(s.owner)), "title", s.title, "time", str(s.time), "mtime",
					str(s.mtime), "photos", s.photos.stream().map(p -> sizes(p.path)).toList(), "photo_num",
					s.photos.size(), "comment_num", s.comments.size(), "praise_num", s.praisers.size(), "tag_num",
					s.tags.size(), "co_owner_num", s.coOwners.size());
			putCoOwners(item, s);
			return item;
		});
		return m("code", 0, "next", page.next, "data", page.items);
	}

	private Object getStoryDetails(Req r) {
		Story s = story(r);
		Map<String, Object> d = m("sid", s.sid, "owner", s.owner, "display_name", display(r.me, s.owner),
				"portrait", portrait(users.get(s.owner)), "title", s.title, "category", s.category, "time", s.time,
				"ctime", str(s.ctime), "mtime", str(s.mtime), "tag_num", s.tags.size(), "tags", tags(s, r.me),
				"photos", s.photos.stream().map(p -> List.of(sizes(p.path), p.by, users.get(p.by).nick,
						portrait(users.get(p.by)))).toList(),
				"praise_users", nicks(s.praisers), "praise_num", str(s.praisers.size()), "praised",
				flag(s.praisers.contains(r.me.uid)));
		putCoOwners(d, s);
		return ok(d);
	}

	private Object modifyStory(Req r) {
		Story s = story(r);
		String me = r.me.uid;
		boolean owner = s.owner.equals(me);
		if (!s.member(me)) {
			throw fail("ILLEGAL_ACCESS");
		}
		JsonObject b = obj(r), co = sub(b, "co_owner"), ph = sub(b, "photos");
		String title = opt(b, "title", s.title), category = category(opt(b, "category", s.category));
		long time = b.has("time") && b.get("time").getAsLong() != 0 ? b.get("time").getAsLong() : s.time;
		List<String> coAdd = strings(co.get("add")), coDel = strings(co.get("del"));
		List<String> add = paths(ph.get("add")), del = paths(ph.get("del")), sort = paths(ph.get("sort"));
		if (!owner && (!title.equals(s.title) || !category.equals(s.category) || time != s.time
				|| !coAdd.isEmpty() || !coDel.isEmpty())) {
			throw fail("ILLEGAL_ACCESS");
		}
		coAdd.forEach(this::user);
		if (!owner && s.photos.stream().anyMatch(p -> del.contains(p.path) && !p.by.equals(me))) {
			throw fail("ILLEGAL_ACCESS"); // a co-author removes only their own photos
		}
		boolean moved = time != s.time, recategorized = !category.equals(s.category);
		s.title = title;
		s.time = time;
		s.category = category;
		s.coOwners.removeAll(coDel);
		List<String> others = s.others(me);
		List<String> joined = coAdd.stream().filter(uid -> !s.member(uid)).distinct().toList();
		s.coOwners.addAll(joined);
		s.photos.removeIf(p -> del.contains(p.path));
		add.forEach(p -> s.photos.add(new Photo(p, me)));
		reorder(s.photos, sort);
		s.mtime = now();
		if (!add.isEmpty()) {
			notify(s, me, others, "add_story_content", "", List.of());
		}
		if (recategorized) {
			notify(s, me, others, "change_story_category", "", List.of());
		}
		if (moved) {
			notify(s, me, others, "change_story_time", "", List.of());
		}
		notify(s, me, joined, "join_story", "", List.of());
		return ok();
	}

	/** Puts the photos named in sort into sort's order, within the places those photos hold. */
	private static void reorder(List<Photo> photos, List<String> sort) {
		List<Integer> places = new ArrayList<>();
		for (int i = 0; i < photos.size(); i++) {
			if (sort.contains(photos.get(i).path)) {
				places.add(i);
			}
		}
		List<Photo> sorted = places.stream().map(photos::get)
				.sorted(Comparator.comparingInt(p -> sort.indexOf(p.path))).toList();
		for (int i = 0; i < places.size(); i++) {
			photos.set(places.get(i), sorted.get(i));
		}
	}

	private Object delStory(Req r) {
		Story s = story(r);
		if (!s.owner.equals(r.me.uid)) {
			throw fail("ILLEGAL_ACCESS");
		}
		stories.remove(s.sid);
		return ok();
	}

	private Object praise(Req r, boolean add) {
		Story s = story(r);
		if (!add) {
			s.praisers.remove(r.me.uid);
		} else if (s.praisers.add(r.me.uid)) {
			notify(s, r.me.uid, s.others(r.me.uid), "add_story_praise", "", List.of());
		}
		return ok(m("praise_user", nicks(s.praisers), "praised", flag(s.praisers.contains(r.me.uid)),
				"praise_num", str(s.praisers.size())));
	}

	private Object addStoryComment(Req r) {
		Story s = story(r);
		JsonObject b = obj(r);
		String msg = opt(b, "msg", null), to = b.has("to") ? user(b.get("to").getAsString()).uid : null;
		if (msg == null) {
			throw fail("INVALID_PARAM");
		}
		Comment c = new Comment(String.valueOf(nextCid++), r.me.uid, to, msg, now());
		s.comments.add(c);
		notify(s, r.me.uid, s.others(r.me.uid), "add_story_comment", msg, List.of());
		return ok(m("cid", c.cid));
	}

	private Object delStoryComment(Req r) {
		Story s = story(r);
		String cid = r.q.get("cid");
		if (!s.comments.removeIf(c -> c.cid.equals(cid) && c.from.equals(r.me.uid))) {
			throw fail("ILLEGAL_ACCESS");
		}
		return ok();
	}

	private Object getStoryCommentList(Req r) {
		Story s = story(r);
		Page page = page(s.comments, r, c -> {
			Map<String, Object> item = m("cid", c.cid, "msg", c.msg, "ctime", str(c.ctime), "mtime", str(c.ctime),
					"from", List.of(c.from, users.get(c.from).nick));
			if (c.to != null) {
				item.put("to", List.of(c.to, users.get(c.to).nick));
			}
			return item;
		});
		return m("code", 0, "next", page.next, "data", m("comment_num", s.comments.size(), "comment_list", page.items));
	}

	private Object addStoryTag(Req r) {
		Story s = story(r);
		List<String> names = strings(obj(r).get("tags"));
		if (names.isEmpty() || names.stream().anyMatch(String::isBlank)) {
			throw fail("INVALID_PARAM");
		}
		List<String> liked = new ArrayList<>();
		for (String name : names) {
			if (s.tags.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(r.me.uid)) {
				liked.add(name);
			}
		}
		if (!liked.isEmpty()) {
			notify(s, r.me.uid, s.others(r.me.uid), "add_story_tags", "", liked);
		}
		return ok(m("tags", tags(s, r.me), "tag_num", s.tags.size()));
	}

	private Object delStoryTag(Req r) {
		Story s = story(r);
		String name = opt(obj(r), "tag", "");
		Set<String> likers = s.tags.get(name);
		if (likers != null && likers.remove(r.me.uid) && likers.isEmpty()) {
			s.tags.remove(name);
		}
		return ok(m("tags", tags(s, r.me), "tag_num", s.tags.size()));
	}

	/** The story of query "sid" if the caller may see it. */
	private Story story(Req r) {
		Story s = stories.get(r.q.get("sid"));
		if (s == null || !visible(s, r.me)) {
			throw fail("SID_NOT_EXIST");
		}
		return s;
	}

	/** Members see a story; a public one is also seen by the accepted friends of its members. */
	private boolean visible(Story s, User u) {
		return s.member(u.uid) || s.category.equals("public")
				&& (friends(u, s.owner) || s.coOwners.stream().anyMatch(m -> friends(u, m)));
	}

	private void putCoOwners(Map<String, Object> into, Story s) {
		if (!s.coOwners.isEmpty()) {
			into.put("co_owner", s.coOwners.stream().map(this::triple).toList());
		}
	}

	private List<List<String>> tags(Story s, User me) {
		return s.tags.entrySet().stream()
				.map(t -> List.of(t.getKey(), str(t.getValue().size()), flag(t.getValue().contains(me.uid))))
				.toList();
	}

	private List<String> nicks(Collection<String> uids) {
		return uids.stream().map(uid -> users.get(uid).nick).toList();
	}

	// ---- notifications, prompt, feedback

	private void notify(Story s, String from, Collection<String> to, String category, String comment,
			List<String> tags) {
		String photo = s.photos.isEmpty() ? "" : url(s.photos.get(0).path, "s");
		for (String uid : to) {
			users.get(uid).notes.add(
					new Note(++seq, category, from, s.sid, s.category, photo, s.time, comment, tags, now()));
		}
	}

	private Object getNotificationList(Req r) {
		String bucket = category(r.q.get("category"));
		List<Note> notes = new ArrayList<>(r.me.notes.stream().filter(n -> n.bucket.equals(bucket)).toList());
		Collections.reverse(notes);
		Page page = page(notes, r, n -> m("category", n.category, "user", triple(n.from), "photo", n.photo, "sid",
				n.sid, "ctime", n.ctime, "time", n.time, "story_category", n.bucket, "story_comment", n.comment,
				"story_tags", n.tags));
		return m("code", 0, "next", page.next, "data", page.items);
	}

	private Object getPromptNum(Req r) {
		User me = r.me;
		Function<String, Long> unseen = bucket -> me.notes.stream()
				.filter(n -> n.bucket.equals(bucket) && n.seq > me.notesSeen.getOrDefault(bucket, 0L)).count();
		long requests = me.links.values().stream()
				.filter(l -> l.status.equals("response_pending") && l.seq > me.requestsSeen).count();
		return ok(m("mtime", str(now()), "polling_interval", 5, "num", m("public_notification",
				unseen.apply("public"), "private_notification", unseen.apply("private"), "friend_request", requests)));
	}

	private Object addFeedback(Req r) {
		JsonObject b = obj(r);
		String msg = opt(b, "msg", null);
		if (msg == null) {
			throw fail("INVALID_PARAM");
		}
		String line = r.me.uid + ": " + msg + (b.has("email") ? " (email " + opt(b, "email", "") + ")" : "")
				+ (b.has("phone") ? " (phone " + opt(b, "phone", "") + ")" : "");
		feedback.add(line);
		System.out.println("Feedback from " + line);
		return ok();
	}

	// ---- small helpers

	private static Fail fail(String error) {
		return new Fail(-2, error);
	}

	private static Map<String, Object> m(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> ok() {
		return m("code", 0);
	}

	private static Map<String, Object> ok(Object data) {
		return m("code", 0, "data", data);
	}

	/** One page of 10 from query "begin" (an index; absent or empty = 0); next is null on the last page. */
	private static <T> Page page(List<T> all, Req r, Function<T, Object> item) {
		String begin = r.q.get("begin");
		int from = begin == null || begin.isEmpty() ? 0 : Integer.parseInt(begin);
		int to = Math.min(all.size(), from + PAGE);
		List<Object> items = new ArrayList<>();
		for (int i = Math.max(0, from); i < to; i++) {
			items.add(item.apply(all.get(i)));
		}
		return new Page(items, to < all.size() ? String.valueOf(to) : null);
	}

	private static String category(String category) {
		if (!"public".equals(category) && !"private".equals(category)) {
			throw fail("INVALID_PARAM");
		}
		return category;
	}

	private static String body(Req r) {
		if (r.body == null) {
			throw fail("INVALID_PARAM");
		}
		return r.body;
	}

	private static JsonElement json(Req r) {
		return JsonParser.parseString(body(r));
	}

	private static JsonObject obj(Req r) {
		return json(r).getAsJsonObject();
	}

	private static JsonObject sub(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	private static String opt(JsonObject o, String key, String otherwise) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : otherwise;
	}

	/** The strings of a JSON array; none for null or absent. Numbers (uids) come out as their digits. */
	private static List<String> strings(JsonElement e) {
		List<String> list = new ArrayList<>();
		if (e != null && !e.isJsonNull()) {
			e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
		}
		return list;
	}

	private static List<String> paths(JsonElement e) {
		return strings(e).stream().map(Api::path).toList();
	}

	/** A stored photo path "/uid/ctimeMs/i.jpg" ("" stays "", meaning none). */
	private static String path(String p) {
		return p.isEmpty() || p.startsWith("/") ? p : "/" + p;
	}

	/** The URL of a stored path: exactly two 'm' before the path, so StringUtil.OSS2String gives it back. */
	private String url(String path, String variant) {
		return path.isEmpty() ? "" : base + "/mm" + path + "@" + variant;
	}

	private List<String> sizes(String path) {
		return List.of(url(path, "s"), url(path, "m"), url(path, "l"));
	}

	private String portrait(User u) {
		return url(u.portrait, "s");
	}

	private List<String> triple(String uid) {
		User u = users.get(uid);
		return List.of(uid, u.nick, portrait(u));
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static String str(long n) {
		return String.valueOf(n);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
