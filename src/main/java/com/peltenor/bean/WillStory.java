package com.peltenor.bean;

/**
 * One row of the willstory table in DatabaseHelper; issend maps to the integer column and the rest
 * to text columns.
 */
public class WillStory {

    public static String _id;
    public static String title;
    public static String Type;
    public static String co_owner;
    public static String time;
    public static String photos;
    public static String ossphotos;
    public static int issend;

    public WillStory(String _id, String title, String Type, String co_owner, String time,
                     String photos, String ossphotos, int issend) {
        WillStory._id = _id;
        WillStory.time = time;
        WillStory.Type = Type;
        WillStory.co_owner = co_owner;
        WillStory.title = title;
        WillStory.photos = photos;
        WillStory.issend = issend;
        WillStory.ossphotos = ossphotos;
    }

    public WillStory() {

    }
}
