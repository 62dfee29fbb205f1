/*
 * Plain record of one download, with public fields that callers fill in and the database helper
 * stores, updates and reads back.
 */
package com.telteria.music.musicapp.model;

public class DownloadTask {
    public int id;
    public String vid;
    public String url;
    public String title;
    public String singer;
    public String imageUrl;
    public String format;
    public int time;
    public int size;
    public String path;
    public long modifyDate;
    public int progress;
    public int percent;
    public int state;
}
