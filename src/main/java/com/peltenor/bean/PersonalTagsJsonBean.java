/*
 * Tag-list response: data holds the tags as strings, errortype starts at 0, and code also starts
 * at 0 because it has no initializer.
 */
package com.peltenor.bean;

import java.util.List;

public class PersonalTagsJsonBean {

	public List<String> data;
	public String errormsg;
	public int errortype=0;
	public int code;
}
