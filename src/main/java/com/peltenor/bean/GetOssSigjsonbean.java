/*
 * Holds a data object with a single sig string, plus a code that is a String here rather than an
 * int.
 */
package com.peltenor.bean;

public class GetOssSigjsonbean {

	public SigData data;

	public String code;
	
	public SigData get_sig_data()
	{
		return data;
	}
	
	//数据类
	public static class SigData
	{
		public String sig;
		
		public String get_sig()
		{
			return sig;
		}
	};
}
