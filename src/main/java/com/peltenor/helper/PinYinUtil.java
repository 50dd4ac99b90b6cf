/*
 * Builds an initials string from Chinese text using pinyin4j; for example, "中a" gives "za".
 */
package com.peltenor.helper;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYinUtil {

	/**
	 * Each Chinese character becomes the first letter of its first pinyin reading; other
	 * characters are kept. An empty or null input gives "#".
	 */
	public static String getFirstSpell(String chinese) {
		if (chinese == null || chinese.length() == 0)
			return "#";
		StringBuilder sb = new StringBuilder(chinese.length());
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] pinyin = null;
			// Codes up to 128 skip the lookup. Characters with no reading come back as null and
			// are kept as they are.
			if (c > 128)
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0)
				sb.append(pinyin[0].charAt(0));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
