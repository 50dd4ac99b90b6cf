/*
 * Serializable story-tag response. data.tags is a list of string rows next to a tag_num int, and
 * code starts at 7.
 */
package com.peltenor.bean;

import java.io.Serializable;
import java.util.List;

public class StoryTagJsonbean implements Serializable {

	public int code = 7;
	public String errormsg;
	public int errortype = 0;
	public storyTag data;
	public static class storyTag {
		public List<List<String>> tags;
		public int tag_num;
		public String error;
	}
}
