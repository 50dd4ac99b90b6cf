/*
 * Holds only a numeric code, which starts at 7 unless assigned.
 */
package com.peltenor.bean;

public class Codejsonbean {

	public int code=7;
}
