/*
 * Holds one album folder's path, a display name derived from it, its first image path and its
 * image count. The name only exists once setDir has been called.
 */
package com.peltenor.bean;

/**
 * An image folder of the album: its path, first image and image count.
 */
public class ImageFloder {

	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public String getDir() {
		return dir;
	}

	/**
	 * Also sets the name to the last path segment.
	 */
	public void setDir(String dir) {
		this.dir = dir;
		// Trailing slashes are dropped first but a lone "/" is kept, so "/sdcard/DCIM/Camera/"
		// gives the name "Camera" and "/" gives an empty name.
		String d = dir;
		while (d.length() > 1 && d.endsWith("/"))
			d = d.substring(0, d.length() - 1);
		this.name = d.substring(d.lastIndexOf('/') + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
