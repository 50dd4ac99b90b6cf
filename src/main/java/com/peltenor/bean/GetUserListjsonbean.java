/*
 * Maps string keys to string lists, with an error type, a message and a code preset to 7.
 */
package com.peltenor.bean;

import java.util.List;
import java.util.Map;

public class GetUserListjsonbean {

	public int errortype=0;
	public Map<String, List<String>> data;
	public String errormsg;
	public int code=7;
	
}
