/*
 * Generic result whose code starts at 7 (ErrorData.RETURN_NULL) until it is set; get_code returns
 * it, and data carries an optional error string.
 */
package com.peltenor.bean;

public class Succeedjsonbean {

	public int errortype = 0;

	public int code = 7;

	public String errormsg;

	public errordata data;

	public int get_code() {
		return code;
	}

	public static class errordata {
		public String error;
	}
}
