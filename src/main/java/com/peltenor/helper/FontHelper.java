/*
 * Builds a coloured comment line for display. The author, and the reply target when there is one,
 * are tinted one fixed colour, while the message stays plain.
 */
package com.peltenor.helper;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class FontHelper {



	public static SpannableString CommentFont(String from, String to, String msg) {
		ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(73, 148,
				180));
		// A second span object is needed because setting the same span object again on a Spannable
		// moves it instead of adding another.
		ForegroundColorSpan span2 = new ForegroundColorSpan(Color.rgb(73, 148,
				180));
		SpannableString _spannabString = null;
		// No reply target: "Ann" + "：" + "hi" gives "Ann：hi", and the span from 0 to 4 tints the
		// name and the full-width colon.
		if (to == null) {
			_spannabString = new SpannableString(from + "：" + msg);
			_spannabString.setSpan(span, 0, from.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 取色。
		} else {
			// With a target, "Ann回复Bo：hi": the span from 0 to 3 tints Ann, and from.length()+2
			// skips the two characters of 回复, so the span from 5 to 8 tints Bo and the colon.
			_spannabString = new SpannableString(from + "回复" + to + "：" + msg);
			_spannabString.setSpan(span, 0, from.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 取色。
			_spannabString.setSpan(span2,
					from.length() + 2, from.length() + 2 + to.length() + 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return _spannabString;
	}
}
