/*
 * Friend list grouped by initial letter, with one list field for each letter from A to Z and the
 * same record fields in every group. It also carries an error type, a message, and a code preset
 * to 7.
 */
package com.peltenor.bean;

import java.util.ArrayList;

public class GetFriendsListjsonbean {

	public int errortype=0;
	public FriendsListdata data;
	public String errormsg;
	public int code=7;
	
	public static class FriendsListdata{
		/**
		 * Record shared by all 26 letter groups: display name, uid, phone, portrait, remark,
		 * status, message and two time strings.
		 */
		public static class letter{
			public String remark;
		    public String portrait;
		    public String status;
		    public String ctime;
		    public String mtime;
		    public String display_name;
		    public String uid;
		    public String phone;
		    public String msg;
		}
		/**
		 * A group that is never assigned stays null rather than empty, so readers must check each
		 * letter field separately.
		 */
		public ArrayList<letter> A;
		public ArrayList<letter> B;
		public ArrayList<letter> C;
		public ArrayList<letter> D;
		public ArrayList<letter> E;
		public ArrayList<letter> F;
		public ArrayList<letter> G;
		public ArrayList<letter> H;
		public ArrayList<letter> I;
		public ArrayList<letter> J;
		public ArrayList<letter> K;
		public ArrayList<letter> L;
		public ArrayList<letter> M;
		public ArrayList<letter> N;
		public ArrayList<letter> O;
		public ArrayList<letter> P;
		public ArrayList<letter> Q;
		public ArrayList<letter> R;
		public ArrayList<letter> S;
		public ArrayList<letter> T;
		public ArrayList<letter> U;
		public ArrayList<letter> V;
		public ArrayList<letter> W;
		public ArrayList<letter> X;
		public ArrayList<letter> Y;
		public ArrayList<letter> Z;
	}
}
