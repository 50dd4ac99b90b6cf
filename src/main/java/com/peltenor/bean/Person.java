/*
 * Contact or user record with three constructors, each filling a different subset of fields. The
 * first sets the name, the phone, a char initial and the flags. The other two set a String
 * initial, uid, portrait and display name, and the last also sets check. Fields a constructor
 * skips keep Java defaults: null, false or '\0'.
 */
package com.peltenor.bean;

import java.io.Serializable;

public class Person implements Serializable{
    public String name;  //姓名
    public String phonenumber;  //电话
    public char letter;  //首字母
    public String mletter;//首字母
    public String portrait;//用户头像地址
    public String display_name;//用户昵称
    public String uid;
    public boolean isMyFriends = false;
    public boolean isDiversityUser;
    public boolean check;
    public String remark;//注释
    public boolean issended=false;

    /**
     * Sets the char letter only; uid, portrait, display_name and mletter stay null.
     */
    public Person(String name, String phonenumber,char letter ,boolean isMyFriends,boolean isDiversityUser , boolean check) {
        this.name = name;
        this.phonenumber = phonenumber;
        this.letter = letter;
        this.isMyFriends = isMyFriends;
        this.isDiversityUser= isDiversityUser;
        this.check = check;
    }
    
    /**
     * The String letter goes into mletter, not letter. Name and phonenumber stay null, and check
     * stays false.
     */
    public Person(String letter,String uid,String portrait,String display_name) {
        this.portrait = portrait;
        this.mletter = letter;
        this.uid = uid;
        this.display_name = display_name;
    }

    public Person(String letter,String uid,String portrait,boolean check,String display_name) {
        this.portrait = portrait;
        this.mletter = letter;
        this.uid = uid;
        this.check = check;
        this.display_name=display_name;
    }
}
