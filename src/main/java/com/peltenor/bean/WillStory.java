/*
 * One row of DatabaseHelper's willstory table. The field Type maps to the column type; co_owner,
 * photos and ossphotos are kept as plain strings, and issend as an int.
 */
package com.peltenor.bean;

public class WillStory {

    public String _id;
    public String title;
    public String Type;
    public String co_owner;
    public String time;
    public String photos;
    public String ossphotos;
    public int issend;

    public WillStory(String _id, String title, String Type, String co_owner, String time,
                     String photos, String ossphotos, int issend) {
        this._id = _id;
        this.time = time;
        this.Type = Type;
        this.co_owner = co_owner;
        this.title = title;
        this.photos = photos;
        this.issend = issend;
        this.ossphotos = ossphotos;
    }

    /**
     * Used by DatabaseHelper.queryAllInfo, which then sets each field one by one.
     */
    public WillStory() {

    }
}
