/*
 * Same edit payload as UpLoadModifyNoCategoryBean plus a category string. Here the nested classes
 * are static, so they can be created without an outer UpLoadModifyStoryBean.
 */
package com.peltenor.bean;

import java.util.List;

public class UpLoadModifyStoryBean {

	public long time;
	public String title;
	public String category;
	public static class ModifyCoOwner{
		public List<Long> add;
		public List<Long> del;
	}
	public ModifyCoOwner co_owner;

	public static class ModifyPhoto{
		public List<String> add;
		public List<String> del;
		public List<String> sort;
	}
	
	public ModifyPhoto photos;
}
