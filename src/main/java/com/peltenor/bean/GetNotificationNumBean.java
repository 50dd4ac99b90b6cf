/*
 * Two counts, public_num and private_num, with a code, an error type and a message.
 */
package com.peltenor.bean;

public class GetNotificationNumBean {

	public int errortype=0;
	public GetNum data;
	public int code;
	public String errormsg;
	
	public class GetNum{
		public int public_num;
		public int private_num;
	}
}
