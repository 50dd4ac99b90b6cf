/*
 * Praise response: error fields plus data with the praising users, and the praised state and
 * count, both kept as strings.
 */
package com.peltenor.bean;

import java.util.List;

public class PraiseStoryjsonbean {

	public int errortype = 0;
	/**
	 * No initializer, so code starts at 0 here rather than 7.
	 */
	public int code;

	public String errormsg;

	public praise_data data;

	public static class praise_data {
		public List<String> praise_user;
		public String praised;
		public String praise_num;
		public String error;

	}

}
