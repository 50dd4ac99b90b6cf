/*
 * A user profile: nick, phone, portrait, remark and two time strings, plus an error type, a
 * message and a code preset to 7.
 */
package com.peltenor.bean;

public class GetUserProfilejsonbean {

	public int errortype=0;
	public userprofile data;
	public String errormsg;
	public int code=7;
	
	public static class userprofile {
		public String nick;
		public String phone;
		public String portrait;
		/**
		 * remark starts as an empty string, not null.
		 */
		public String remark="";
		public String ctime;
		public String mtime;
	}
}
