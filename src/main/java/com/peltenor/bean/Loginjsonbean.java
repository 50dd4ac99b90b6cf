/*
 * Login result: a token, uid and nick, or an error string, plus an error type, a message and a
 * code preset to 7.
 */
package com.peltenor.bean;

public class Loginjsonbean {

	public int errortype=0;
	public LoginData data;
	public String errormsg;
	public int code=7;
	
	public static class LoginData{
		public String token;
		public String uid;
		public String nick;
		public String error;
		
		/**
		 * Plain getters over token and uid.
		 */
		public String get_token(){
			return token;
		}
		
		public String get_uid()
		{
			return uid;
		}
	}
}
