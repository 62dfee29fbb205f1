/*
 * Plain record of one recently played song, which the database helper stores and returns ordered
 * by date.
 */
package com.telteria.music.musicapp.model;

public class RecentItem {
    public int id;
    public String url;
    public String title;
    public String imageUrl;
    public String singer;
    public long date;
}
