/*
 * Same shape as Succeedjsonbean, except that data carries a sid string instead of an error; code
 * starts at 7.
 */
package com.peltenor.bean;

public class SucceedupStroyjsonbean {

	public int errortype = 0;

	public int code = 7;

	public String errormsg;

	public Succeeddate data;

	public int get_code() {
		return code;
	}

	public static class Succeeddate {

		public String sid;
	}
}
