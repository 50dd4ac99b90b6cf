/*
 * Edit payload for a story without a category. It carries the new time and title, co-owner ids to
 * add or delete as Longs, and photo strings to add, delete and sort.
 */
package com.peltenor.bean;

import java.util.List;

public class UpLoadModifyNoCategoryBean {
	
	public class ModifyPhoto{
		public List<String> add;
		public List<String> del;
		public List<String> sort;
	}

	public class ModifyCoOwner{
		public List<Long> add;
		public List<Long> del;
	}
	public long time;
	public String title;
	public ModifyCoOwner co_owner;
	public ModifyPhoto photos;

}
