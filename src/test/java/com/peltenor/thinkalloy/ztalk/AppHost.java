/*
 * Keeps a stack of Robolectric activity controllers and drives it like a phone: launch resets the
 * app's static singletons and the address book, then opens the launcher activity; every action
 * finds its view by id name or text and ends in settle. settle runs the main looper and real time
 * until the app is quiet, opens whatever activity the app started, records a picture pick and pops
 * finished activities. screen and texts turn the view tree into text for the interactive run loop
 * and for failure messages.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.helper.HttpHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: runs the app under Robolectric from its launcher activity, as a phone would,
 * and lets a person (or a test) drive the screens. Activities that the app starts are started
 * here in turn; finished ones give way to the one below. Without the ztalk.server setting it
 * starts the stand-in backend server on loopback itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/**
	 * Kept for the whole run and reused across tests; null when another server is configured,
	 * which the inbox command reports.
	 */
	static BackendServer server;
	/**
	 * Controllers in the order opened; the last one is the top screen.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The phone's picture picker that the app asked for (ACTION_PICK); the top screen asked. */
	static Intent pick;

	/** Starts the stand-in server once, unless ztalk.server names one already. */
	public static void startServer() {
		// Port 0 lets the system choose a free port; its URL is then published under
		// HttpHelper.SERVER, so later calls find it set and start nothing.
		if (server == null && System.getProperty(HttpHelper.SERVER, "").isEmpty()) {
			server = BackendServer.start(0);
			System.setProperty(HttpHelper.SERVER, server.url());
		}
	}

	/** Launches the manifest's launcher activity with a fresh stack and the app's singletons unset. */
	public static Activity launch() {
		// Polling from an earlier launch is stopped before the singletons below are cleared, so it
		// cannot build them again on the old app.
		endPolling();
		stack.clear();
		pick = null;
		startServer();
		// Each static field is set to null so the app creates it afresh for this launch's
		// application.
		reset(com.peltenor.helper.ImageUploadOss.class, "instance");
		reset(com.peltenor.helper.UserUtils.class, "msharedperferences");
		reset(com.peltenor.helper.DiversityHttpHelper.class, "diversityHttpHelper");
		reset(com.peltenor.helper.LruImageCache.class, "mImageCache");
		reset(com.peltenor.helper.SqliteHelper.class, "instance");
		reset(com.peltenor.helper.GlobalVariable.class, "mGlobalVariable");
		reset(com.peltenor.helper.refreshHelper.class, "rhelper");
		// Empties the address book, so contacts must be added after launch.
		Contacts.clear();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(intent);
	}

	/**
	 * Ends the notification polling that an earlier test's main screen left running (on a phone the
	 * app's exit ends its process): it would set the app's shared helpers up on that test's app.
	 */
	static void endPolling() {
		MainActivity.keepPolling = false;
		// A thread other than the current one counts as the poller if any frame belongs to a class
		// nested in MainActivity; it is interrupted and joined in 20 ms steps until it dies, and
		// break moves on to the next thread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : t.getStackTrace()) {
				if (t != Thread.currentThread() && frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
					while (t.isAlive()) {
						t.interrupt();
						try {
							t.join(20);
						} catch (InterruptedException e) {
							throw new IllegalStateException(e);
						}
					}
					break;
				}
			}
		}
		// Set back to true so the MainActivity this launch creates polls again.
		MainActivity.keepPolling = true;
	}

	static void reset(Class<?> type, String field) {
		try {
			// The value is set with a null instance, so the field must be static; a missing field
			// surfaces as IllegalStateException.
			java.lang.reflect.Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the activity that the intent names on top of the stack. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		// The current top is paused and stopped unless it is finishing; a finishing one is left
		// for settle to drop when it is on top again.
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> type;
		try {
			// Only intents naming a component can be opened; an unknown class name fails with
			// IllegalStateException.
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// setup takes the activity through create, start and resume and makes it visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller);
		// Settling right away also opens any activity the new one starts at once.
		return settle();
	}

	public static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Lets the app's threads and the main looper run until they are quiet for a while, then
	 * starts what the app asked to start and drops finished activities.
	 */
	public static Activity settle() {
		// Four quiet rounds in a row are needed, each advancing the looper clock 50 ms and
		// sleeping 50 ms of real time for background threads; a round that began with queued work
		// restarts the count. Example: busy, quiet, quiet, busy, then four quiet rounds takes
		// eight rounds, at least 400 ms.
		for (int quiet = 0; quiet < 4;) {
			ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
			boolean busy = !looper.isIdle();
			looper.idleFor(java.time.Duration.ofMillis(50)); // the app's clock runs as the wait does
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			quiet = busy ? 0 : quiet + 1;
		}
		// Only one started intent is taken per call; open settles again, so a chain of started
		// activities opens one after another.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			return open(next);
		}
		// An implicit pick request has no component, so it is kept for pickPicture instead of
		// opened; other implicit intents are dropped.
		if (next != null && Intent.ACTION_PICK.equals(next.getAction())) {
			pick = next;
		}
		// The last activity is never popped, so top() keeps working after it finishes; the one
		// below resumes unless it is finishing too, and the recursion pops a run of finished
		// screens.
		if (stack.size() > 1 && top().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop();
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (!below.get().isFinishing()) {
				below.restart().resume();
			}
			return settle();
		}
		return top();
	}

	/** Waits up to the given time for the app to show a view with this text or id name. */
	public static View await(String key, long millis) {
		// A view already shown returns without settling; otherwise each round settles (200 ms or
		// more) and looks again, and null comes back once the time is up.
		long end = System.currentTimeMillis() + millis;
		View found;
		while ((found = find(key)) == null && System.currentTimeMillis() < end) {
			settle();
		}
		return found;
	}

	/**
	 * A shown view whose id name or text is key, in the top dialog first, then the screen; with
	 * "[N]" after the key, the Nth such view in that order (as a person reads them).
	 */
	public static View find(String key) {
		// Example: "Bob[2]" looks for Bob and takes the second match; a key without brackets takes
		// the first.
		java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)\\[(\\d+)\\]").matcher(key);
		int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
		key = nth.matches() ? nth.group(1) : key;
		List<View> found = new ArrayList<>();
		// Dialog and popup matches are collected before the screen's, so they count first for [N].
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			find(dialog.getWindow().getDecorView(), key, found);
		}
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			find(popup.getContentView(), key, found);
		}
		find(top().getWindow().getDecorView(), key, found);
		return found.size() < n ? null : found.get(n - 1);
	}

	static void find(View view, String key, List<View> found) {
		// A hidden view is skipped with all its children; matches are collected parent first, then
		// children in order.
		if (!view.isShown()) {
			return;
		}
		// A view matches by id name, by a TextView's exact text, or by an ImageView's content
		// description.
		if (key.equals(idName(view)) || view instanceof TextView && key.equals(((TextView) view).getText().toString())
				|| view instanceof ImageView && key.equals(String.valueOf(view.getContentDescription()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), key, found);
			}
		}
	}

	static String idName(View view) {
		try {
			// Views without an id, or with one the resources cannot name, get null and match only
			// by text.
			return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Clicks the view with this id name or text (or its nearest clickable parent). */
	public static Activity click(String key) {
		View view = need(key);
		// A view that has a click listener but is not clickable gets up to 50 settles to turn
		// clickable again; after that the click goes ahead anyway.
		for (int tries = 0; view.hasOnClickListeners() && !view.isClickable() && tries < 50; tries++) {
			settle(); // a button the app turned off for a while: tap once it works again
		}
		// A row of a list or grid is clicked through performItemClick, so the adapter view's item
		// listener runs with the row's position and id.
		if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof ViewPager)) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
			return settle();
		}
		// From a view that cannot take the click, such as a text inside a row, the walk goes up to
		// the nearest clickable ancestor, or to the row when an AdapterView is reached first; with
		// neither, the topmost view reached gets performClick.
		while (!view.isClickable() && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return settle();
			}
			view = parent;
		}
		view.performClick();
		return settle();
	}

	/** Long-clicks the view with this id name or text. */
	public static Activity longClick(String key) {
		View view = need(key);
		// Climbs until a long-clickable view or a direct child of an AdapterView.
		while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView) && !view.isLongClickable()) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			// The item listener is called directly; on mPhotoSubmitDragGridView this is the
			// wrapper from its init, so a drag starts and the caller's listener runs inside it.
			AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
			listener.onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
		} else {
			view.performLongClick();
		}
		return settle();
	}

	/** Types text into the field with this id name. */
	public static Activity type(String key, String text) {
		((EditText) need(key)).setText(text);
		return settle();
	}

	/** Swipes the pager with this id name one page left (to the next page) or right. */
	public static Activity swipe(String key, boolean left) {
		ViewPager pager = (ViewPager) need(key);
		// Left means the next page; ViewPager keeps the index within its pages, so a swipe past
		// either end stays put.
		pager.setCurrentItem(pager.getCurrentItem() + (left ? 1 : -1));
		return settle();
	}

	/** Pulls the pull-to-refresh list with this id name down (reload) or up (next page) and lets go. */
	public static Activity pull(String key, boolean down) {
		com.handmark.pulltorefresh.library.PullToRefreshBase<?> list = (com.handmark.pulltorefresh.library.PullToRefreshBase<?>) need(key);
		try {
			// The two-way refresh listener is read from its private field and called directly,
			// with no drag gesture or header animation.
			java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			@SuppressWarnings({"unchecked", "rawtypes"})
			com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 listener = (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(list);
			if (down) {
				listener.onPullDownToRefresh(list);
			} else {
				listener.onPullUpToRefresh(list);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return settle();
	}

	/** Scrolls the list (or scroll view) with this id name a page (its height) down or up. */
	public static Activity scroll(String key, boolean down) {
		View view = need(key);
		if (view instanceof com.handmark.pulltorefresh.library.PullToRefreshBase) {
			view = ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) view).getRefreshableView();
		}
		// Example: a list 800 px tall scrolls by 800 down or -800 up; lists use scrollListBy so
		// rows that come into view are laid out.
		int by = (down ? 1 : -1) * view.getHeight();
		if (view instanceof AbsListView) {
			((AbsListView) view).scrollListBy(by);
		} else {
			view.scrollBy(0, by);
		}
		return settle();
	}

	/** Presses and releases the back key on the top screen, as a phone delivers it. */
	public static Activity back() {
		Activity activity = top();
		// Down and up both go through dispatchKeyEvent, so the activity's own key handling sees
		// the whole press.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		return settle();
	}

	static View need(String key) {
		// Waits up to 10 s; the failure message carries the whole screen dump.
		View view = await(key, 10000);
		if (view == null) {
			throw new AssertionError("no view '" + key + "' on " + top().getClass().getSimpleName() + ":\n" + screen());
		}
		return view;
	}

	/** What a person sees: the screen's name, its toast, dialog and every shown text. */
	public static String screen() {
		StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
		// The latest toast recorded is listed without checking whether it is still showing.
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog --\n");
			texts(dialog.getWindow().getDecorView(), out, "");
			out.append("-- screen --\n");
		}
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			out.append("-- popup --\n");
			texts(popup.getContentView(), out, "");
			out.append("-- screen --\n");
		}
		texts(top().getWindow().getDecorView(), out, "");
		return out.toString();
	}

	static void texts(View view, StringBuilder out, String indent) {
		// An EditText prints as [text] (hint), a Button as <text>, other texts in quotes, an
		// ImageView with a description as <description>, lists and pagers by class name, each
		// followed by "  #id" when it has an id name; children are indented two more spaces only
		// under a view that printed a line.
		if (!view.isShown()) {
			return;
		}
		String id = idName(view);
		String text = null;
		if (view instanceof EditText) {
			text = "[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")";
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text = (view instanceof Button ? "<" : "\"") + ((TextView) view).getText() + (view instanceof Button ? ">" : "\"");
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			text = "<" + view.getContentDescription() + ">";
		} else if (view instanceof AbsListView || view instanceof ViewPager) {
			text = view.getClass().getSimpleName();
			// Example: 10 rows, no footers and last visible 6 gives "(more below)"; with one
			// footer and last visible 8 it does not, as 8 is not below 10 - 1 - 1.
			if (view instanceof AbsListView) { // rows past the last one laid out, footers aside
				AbsListView list = (AbsListView) view;
				int footers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getFooterViewsCount() : 0;
				text += list.getLastVisiblePosition() < list.getCount() - 1 - footers ? " (more below)" : "";
			}
		}
		if (text != null) {
			out.append(indent).append(text).append(id == null ? "" : "  #" + id).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out, text == null ? indent : indent + "  ");
			}
		}
	}

	/** The phone's pictures that the picker shows: the media store's rows, a name and folder each. */
	static List<String[]> pictures() {
		List<String[]> rows = new ArrayList<>();
		// Reads the id and file path of every row under the Uri the app asked to pick from, so
		// pick must be set.
		try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(pick.getData(),
				new String[] {android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
			while (c.moveToNext()) {
				rows.add(new String[] {c.getString(0), c.getString(1)});
			}
		}
		return rows;
	}

	/** The picker's screen, as screen() shows the app's. */
	static String pickerScreen() {
		StringBuilder out = new StringBuilder("== the phone's picture picker ==\n");
		for (String[] picture : pictures()) {
			java.io.File file = new java.io.File(picture[1]);
			// Each line is the file name in angle brackets, then its folder's name.
			out.append("<").append(file.getName()).append(">  ").append(file.getParentFile().getName()).append('\n');
		}
		return out.toString();
	}

	/** Hands the picture with this file name back to the screen that asked, as the picker does; null: none (back). */
	static Activity pickPicture(String name) {
		Intent result = null;
		for (String[] picture : pictures()) {
			// Every row with that file name is taken in turn, so with duplicates the last one
			// wins; its content Uri is served from the real file when the app opens it.
			if (new java.io.File(picture[1]).getName().equals(name)) {
				android.net.Uri uri = android.net.Uri.withAppendedPath(pick.getData(), picture[0]);
				shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
					try {
						return new java.io.FileInputStream(picture[1]);
					} catch (java.io.FileNotFoundException e) {
						throw new IllegalStateException(e);
					}
				});
				result = new Intent().setData(uri);
			}
		}
		// A null name sends RESULT_CANCELED with no data; an unknown name fails and leaves pick as
		// it was.
		if (name != null && result == null) {
			throw new AssertionError("no picture '" + name + "'");
		}
		// pick is cleared before the result is delivered, so a new pick the app starts while
		// settling is recorded afresh.
		Intent asked = pick;
		pick = null;
		// The result goes to the top activity, matched to the intent it started for result.
		shadowOf(top()).receiveResult(asked, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		return settle();
	}

	/** The interactive start: reads commands from standard input until "quit". */
	@Test
	public void run() throws Exception {
		Gallery.fill();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a person touches the phone
		launch();
		System.out.println(screen());
		System.out.println("commands: click KEY | long KEY | type KEY TEXT | swipe KEY left|right | pull KEY down|up | scroll KEY down|up"
				+ " | back | wait | inbox PHONE | contact NAME PHONE | quit  (KEY: an #id name or a shown text, KEY[N]: the Nth of them)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			// At most three parts: the command, a key, and the rest with its spaces; click and
			// long join the last two again, type takes the rest as text, and a missing part raises
			// an exception that is printed like any failure.
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
					case "click":
						String key = words[1] + (words.length > 2 ? " " + words[2] : "");
						if (pick != null) {
							pickPicture(key);
						} else {
							click(key);
						}
						break;
					case "long": longClick(words[1] + (words.length > 2 ? " " + words[2] : "")); break;
					case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
					// Swipe goes left unless the word is right; pull and scroll go down unless it
					// is up.
					case "swipe": swipe(words[1], !"right".equals(words.length > 2 ? words[2] : "left")); break;
					case "pull": pull(words[1], !"up".equals(words.length > 2 ? words[2] : "down")); break;
					case "scroll": scroll(words[1], !"up".equals(words.length > 2 ? words[2] : "down")); break;
					case "back":
						if (pick != null) {
							pickPicture(null);
						} else {
							back();
						}
						break;
					// contact, inbox and unknown commands skip the screen dump through continue.
					case "contact": Contacts.add(words[1], words[2]); System.out.println("in the address book: " + words[1]); continue;
					case "inbox": System.out.println(server == null ? "see the server's output" : "code: " + server.lastSms(words[1])); continue;
					case "wait": case "": settle(); break;
					default: System.out.println("?"); continue;
				}
			} catch (RuntimeException | AssertionError e) {
				// A failure prints its message, and the screen is still shown below it.
				System.out.println("! " + e.getMessage());
			}
			// While a pick is pending the picker's list replaces the app's screen, and click and
			// back act on it.
			System.out.println(pick != null ? pickerScreen() : screen());
		}
	}

	public static void main(String[] args) {
		// Runs this class's tests, the interactive run among them, and exits with 0 only when they
		// pass.
		System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
	}
}
