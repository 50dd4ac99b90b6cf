/*
 * Pairs a numeric code with a data object that holds one error string.
 */
package com.peltenor.bean;

public class CodeErrorBean {
	public ErrorMsg data;
	public int code;
	
	public static class ErrorMsg
	{
		public String error;
	}
}
