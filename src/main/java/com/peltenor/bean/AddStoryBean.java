/*
 * Story fields: category, photo strings, co-owner ids as longs, a numeric time and a title.
 */
package com.peltenor.bean;

import java.util.List;

public class AddStoryBean {

	public String category;
	public List<String> photos;
	public List<Long> co_owner;
	public long time;
	public String title;
}
