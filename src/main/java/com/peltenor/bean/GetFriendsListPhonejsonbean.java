/*
 * Friend list result in which each friend record is stored in a map under a string key. It also
 * carries an error type, a message, and a code preset to 7.
 */
package com.peltenor.bean;

import java.util.Map;

public class GetFriendsListPhonejsonbean {

	public int errortype=0;
	/**
	 * The map key is separate from each record's own uid and phone fields.
	 */
	public Map<String, Friends> data;
	public String errormsg;
	public int code=7;
	
	public static class Friends {
	    public String remark;
	    public String uid;
	    public String status;
	    public String ctime;
	    public String mtime;
	    public String nick;
	    public String phone;
	    public String portrait;
	    public String msg;
	}
}
