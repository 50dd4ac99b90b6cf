/*
 * A page of notifications, plus a next string, an error type, a message and a code preset to 7.
 */
package com.peltenor.bean;

import java.util.List;

public class GetNotificationLlistBean {

	public int errortype=0;
	public List<getlist> data;
	public String errormsg;
	public String next;
	public int code=7;
	
	/**
	 * One notification: a photo, the story id, category, tags and comment, a list of user strings,
	 * its own category, and two numeric times (time and ctime).
	 */
	public static class getlist{
		public String photo; 
		public long time;
		public String story_category;
		public String sid;
		public List<String> story_tags;
		public String story_comment;
		public List<String> user;
		public String category;
		public long ctime; 
	}
	
}
