/*
 * Comment list of a story: the total comment_num, the comments, and an error string inside data.
 * Outside data it carries next, a message, an error type and a code preset to 7.
 */
package com.peltenor.bean;

import java.io.Serializable;
import java.util.List;

public class GetStoryCommentListjsonbean {

	public int errortype=0;
	public  mdata data;
	public String errormsg;
	public int code=7;
	public String next;
	
	public static class mdata{
		public String error;
		public int comment_num;
		public List<GetStroyCommentlistdata> comment_list;
		/**
		 * Serializable comment with an id, message, two time strings, and from and to lists of
		 * strings.
		 */
		public static class GetStroyCommentlistdata implements Serializable {
			public String ctime;
			public List<String> to;
			public List<String> from;
			public String cid;
			public String mtime;
			public String msg;
		}
	}

}
