/*
 * Friend list result kept as an ordered list of records. It also carries an error type, a message,
 * and a code preset to 7.
 */
package com.peltenor.bean;

import java.io.Serializable;
import java.util.List;

public class GetFriendsListTimejsonbean {

	public int errortype=0;
	public List<FriendsListTime> data;
	public String errormsg;
	public int code=7;
	
	/**
	 * Serializable, so records can go through Java serialization; every field is a String.
	 */
	public static class FriendsListTime implements Serializable{
	    public String remark;
	    public String portrait;
	    public String status;
	    public String ctime;
	    public String mtime;
	    public String display_name;
	    public String uid;
	    public String phone;
	    public String msg;
	}
}
