/*
 * Result of adding a story comment: error type, message, a code preset to 7, and data with a
 * comment id or error text.
 */
package com.peltenor.bean;

public class AddStoryCommentjsonbean { 
	public int errortype=0;
	public AddStoryCommentData data;
	public String errormsg;
	public int code=7;

	public static class AddStoryCommentData{
		public String cid;
		public String error;
	}
	
}
