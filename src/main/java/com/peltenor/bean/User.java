/*
 * Serializable record of a user and a story: uid, token, sid, portrait, nick, counts, ctime, title
 * and visibility. Four constructors fill growing subsets of these fields. The two longest take
 * praise_num as an int and store it with String.valueOf, so 12 becomes "12".
 */
package com.peltenor.bean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    public String uid;
    public String token;
    public String sid;
    public String portrait;
    public String nick;
    public String praise_num;
    public String ctime;
    public String title;
    public int    comment_num;
    public boolean ispublic;
    /**
     * Starts null, and no constructor sets it.
     */
    public List<List<String>> co_owner=null;
    public User(String uid) {
        this.uid = uid;
    }

    public User(String uid, String token, String sid) {
        this.uid = uid;
        this.sid = sid;
        this.token = token;
    }

    /**
     * Leaves token null and ispublic false. The next constructor is identical except that it also
     * sets ispublic.
     */
    public User(String uid, String sid, String portrait, String nick, int comment_num,
                int praise_num, String ctime, String title) {
        this.uid = uid;
        this.sid = sid;
        this.portrait = portrait;
        this.nick = nick;
        this.comment_num = comment_num;
        this.praise_num = String.valueOf(praise_num);
        this.ctime = ctime;
        this.title = title;
    }

    public User(String uid, String sid, String portrait, String nick, int comment_num,
                int praise_num, String ctime, String title, boolean ispublic) {
        this.uid = uid;
        this.sid = sid;
        this.portrait = portrait;
        this.nick = nick;
        this.comment_num = comment_num;
        this.praise_num = String.valueOf(praise_num);
        this.ctime = ctime;
        this.title = title;
        this.ispublic = ispublic;
    }
}
