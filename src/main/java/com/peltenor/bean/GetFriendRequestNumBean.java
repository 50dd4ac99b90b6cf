/*
 * A code plus a data object holding one friend-request count.
 */
package com.peltenor.bean;

public class GetFriendRequestNumBean {

	public int code;
	public Getnum data;
	public class Getnum{
		public int num;
	}
}
