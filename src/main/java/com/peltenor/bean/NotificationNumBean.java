/*
 * Shape of a notification-count response: a code, then data with mtime, a polling interval and a
 * num block of three counters that start at zero.
 */
package com.peltenor.bean;

public class NotificationNumBean {

	/**
	 * Starts at 7, the value of ErrorData.RETURN_NULL, until a response sets it.
	 */
	public int code = 7;

	public mydata data;

	public static class mydata {
		public String mtime;
		public int polling_interval;
		public numdata num;
	}

	public class numdata {
		public int public_notification = 0;
		public int private_notification = 0;
		public int friend_request = 0;


	}

}
