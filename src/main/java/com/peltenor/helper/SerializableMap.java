/*
 * Bundles a story's owner, co-owners, photo map and title so they can pass between activities as
 * one Serializable extra. The fields keep the references passed in, without copying. For
 * serialization to succeed, the list and map passed in must themselves be serializable, as
 * ArrayList and HashMap are.
 */
package com.peltenor.helper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Carries a story's photo ownership through an Intent: map is uid → small photo URLs, each
 * co_owner row is [uid, nick, portrait].
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private String owner;
	private String nick;
	private String portrait;
	private List<List<String>> co_owner;
	private Map<String, List<String>> map;
	private String title;

	public SerializableMap(String owner, String nick, String portrait,
			List<List<String>> co_owner, Map<String, List<String>> map,
			String title) {
		this.owner = owner;
		this.nick = nick;
		this.portrait = portrait;
		this.co_owner = co_owner;
		this.map = map;
		this.title = title;
	}

	public String getOwner() {
		return owner;
	}

	public String getNick() {
		return nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public List<List<String>> getCo_owner() {
		return co_owner;
	}

	public Map<String, List<String>> getMap() {
		return map;
	}

	public String getTitle() {
		return title;
	}
}
