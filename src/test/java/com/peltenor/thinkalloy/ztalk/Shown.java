/*
 * Polls what the top screen shows until it matches the expected string or 5 seconds pass, settling
 * the app between reads. text compares one TextView's text; rows flattens each child of a list
 * view into its texts and compares the whole list as one string.
 */
package com.peltenor.thinkalloy.ztalk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

/** Checks what the top screen shows, waiting (up to 5 s) for the app's threads to finish. */
final class Shown {
	private Shown() {
	}

	/** The view with this id name shows the expected text. */
	static void text(String id, String expected) {
		until(expected, () -> {
			View view = AppHost.find(id);
			// An absent view yields null, which never equals expected, so the wait goes on until
			// the view appears.
			return view == null ? null : ((TextView) view).getText().toString();
		});
	}

	/** The list with this id name shows the expected rows, each as its texts joined by spaces: "[B, Bob 添加]". */
	static void rows(String id, String expected) {
		until(expected, () -> {
			View view = AppHost.find(id);
			if (view == null) {
				return null;
			}
			List<String> rows = new ArrayList<>();
			// Only direct children are read, that is, the rows laid out now.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(((ViewGroup) view).getChildAt(i), row);
				// trim drops the trailing space that texts leaves after the last text.
				rows.add(row.toString().trim());
			}
			// List.toString joins the rows as [a, b].
			return rows.toString();
		});
	}

	private static void until(String expected, Supplier<String> shown) {
		long end = System.currentTimeMillis() + 5000;
		String now = shown.get();
		while (!expected.equals(now) && System.currentTimeMillis() < end) {
			AppHost.settle();
			now = shown.get();
		}
		// Asserts on the last value read, so a failure reports what was shown at the deadline.
		assertEquals(expected, now);
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			// Depth first, in child order, and each text is followed by one space, so a row
			// holding B and Bob 添加 becomes "B Bob 添加 ".
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
