/*
 * Status part of a response only: errortype 0, code 7 and errormsg, with no data field.
 */
package com.peltenor.bean;

public class SuccessdjsonforList {

	public int errortype = 0;

	public int code = 7;

	public String errormsg;

}
