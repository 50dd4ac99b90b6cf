/*
 * One contact: numeric id, name, phone, and a sortKey string kept alongside them.
 */
package com.peltenor.bean;

public class ContactMember { 
	public int contact_id;
	public String contact_name;
	public String contact_phone;
	public String sortKey;
	
}
