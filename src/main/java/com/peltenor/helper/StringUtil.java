/*
 * Limits how much text an EditText accepts and trims OSS image URLs into shorter path strings. Two
 * length schemes are used. In the shared TextWatcher, digits and Latin letters count 1 and common
 * CJK ideographs count 2, and a filtered punctuation set counts 0. In lengthFilter, any character
 * above code 127 counts 2. The watcher reads static editText, limitnum and context, so the
 * three-argument constructor must run before it fires, and the watcher serves one EditText at a
 * time.
 */
package com.peltenor.helper;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {

	/**
	 * One shared instance; getTextWatcher hands it out, and it acts on whatever EditText the
	 * constructor stored last.
	 */
	private static TextWatcher textWatcher = new TextWatcher() {
		int selectionEnd = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = editText.getText().toString();
			// 非法字符不计数
			int loop = str.length();
			int length = 0;
			for (int i = 0; i < loop; i++) {
				// Counts one character at a time, and characters removed by stringFilter add
				// nothing. Example: with limit 4 and text "abcdef", the length passes 4 at i=4;
				// with the cursor at 6, start is 4 and "ef" is deleted.
				if (stringFilter(str.substring(i, i + 1)).length() > 0)
					length = getstrLength(str.substring(i, i + 1)) + length;
				if (length > limitnum) {
					// The characters from i on are too many: as many are taken back from just
					// before the cursor, where they were typed, or cut off the end when there
					// are fewer before it (the text was set whole).
					selectionEnd = editText.getSelectionEnd();
					int start = selectionEnd - (loop - i);
					s.delete(start < 0 ? i : start, start < 0 ? loop : selectionEnd);
					Toast.makeText(context, "字符超出长度", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	private static EditText editText;
	private static int limitnum;
	private static Context context;

	public StringUtil() {

	}

	/**
	 * Overwrites the static fields that the shared watcher uses, so that it rebinds to this
	 * EditText and limit.
	 */
	public StringUtil(EditText editText, int limitNum, Context context) {
		StringUtil.editText = editText;
		StringUtil.limitnum = limitNum;
		StringUtil.context = context;
	}

	/**
	 * OSS图片URL转本地URL
	 */
	public static String OSS2String(String OSS_URL) {
		int j = 0;
		int i;
		// 截掉第二个'm'及之前的部分
		for (i = 0; i < OSS_URL.length(); i++) {
			if (OSS_URL.charAt(i) == 'm' && ++j == 2) {
				OSS_URL = OSS_URL.substring(i + 1);
				break;
			}
		}
		// Example: "am/bm/c.png@x" becomes "/c.png@x" after the first loop and "/c.png" after this
		// one. A URL with fewer than two 'm' characters keeps its start.
		for (i = 0; i < OSS_URL.length(); i++) {
			if (OSS_URL.charAt(i) == '@') {
				OSS_URL = OSS_URL.substring(0, i);
				break;
			}
		}
		return OSS_URL;

	}

	/**
	 * 获取缓存名字
	 */
	public static String OSS2CacheString(String OSS_URL) {
		int j = 0;
		int i;
		// 截掉第二个'm'及之前的部分
		for (i = 0; i < OSS_URL.length(); i++) {
			if (OSS_URL.charAt(i) == 'm' && ++j == 2) {
				OSS_URL = OSS_URL.substring(i + 1);
				break;
			}
		}
		// Same trimming as OSS2String, but the cut is at the first '=' instead of '@'.
		for (i = 0; i < OSS_URL.length(); i++) {
			if (OSS_URL.charAt(i) == '=') {
				OSS_URL = OSS_URL.substring(0, i);
				break;
			}
		}
		return OSS_URL;

	}

	/**
	 * 限制EditTextView最大输入数 负责返回输入的字符串有多长
	 */
	public static int getstrLength(String editString) {
		// Expects a single character: a digit or an ASCII letter gives 1, a character in the CJK
		// range gives 2, and anything else gives 0.
		int length = 0;
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(editString);
		if (m.matches())
			length = length + 1;
		p = Pattern.compile("[a-zA-Z]");
		m = p.matcher(editString);
		if (m.matches())
			length = length + 1;
		p = Pattern.compile("[\u4e00-\u9fa5]");
		m = p.matcher(editString);
		if (m.matches())
			length = length + 2;
		return length;
	}

	/**
	 * 限制EditTextView最大输入字符 负责过滤非法字符
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Deletes every character in this set, such as spaces, several Chinese punctuation marks,
		// slashes, tabs and newlines.
		String regEx = "[ 、！#*&……^”“？，。,./\\:*?<>|\"\n\t]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * 动态设置 EditText 最大输入字符数 <br/>
	 * 
	 * @param max_length
	 *            最大字符数，一个中文字符算两个字符
	 * @param err_msg
	 *            超出时提示的信息
	 */

	public static void lengthFilter(final Context context,
			final EditText editText, final int max_length, final String err_msg) {
		InputFilter[] filters = { new InputFilter.LengthFilter(max_length) {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				// Counts all of the current text plus all of the inserted text. If the sum passes
				// max_length, the whole insertion is refused with a toast rather than cut down.
				int destLen = getCharacterNum(dest.toString());
				int sourceLen = getCharacterNum(source.toString());
				if (destLen + sourceLen > max_length) {
					Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
					return "";
				}
				return source;
			};
		} };
		editText.setFilters(filters);
	}

	/**
	 * 获取字符串中字符数目，一个中文字符算两个字符。<br/>
	 * 
	 * @result 返回字符总数目
	 * 
	 * @param content
	 *            需要计算字符数目的字符串
	 * 
	 */
	public static int getCharacterNum(String content) {
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			// Each character counts once, plus once more when getChineseNum counts it: "ab中" gives
			// 3 + 1 = 4.
			return (content.length() + getChineseNum(content));
		}

	}

	/**
	 * 获取字符串中中文字符个数<br/>
	 * 
	 * @result 返回中文字符个数
	 */
	public static int getChineseNum(String s) {

		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A char survives the narrowing to byte and back only if its value is 0 to 127, so
			// this counts the characters above 127.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	public static TextWatcher getTextWatcher() {
		return textWatcher;
	}

}
