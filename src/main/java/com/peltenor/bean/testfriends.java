/*
 * Response whose data maps string keys to lists of entries, each with long mtime, ctime and uid
 * plus portrait, nick, msg, phone and status strings; code starts at 0.
 */
package com.peltenor.bean;

import java.util.List;
import java.util.Map;

public class testfriends {
	
	public int code;
	public testdata data;
	
	public static class testdata{
		public Map<String, List<testdata2>> tt;
		
		public static class testdata2{
			public long mtime;
			public long ctime;
			public long uid;
			public String portrait;
			public String nick;
			public String msg;
			public String phone;
			public String status;

		}
	}

}
