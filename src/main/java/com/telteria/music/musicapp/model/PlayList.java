/*
 * Plain play-list record, saved and read back whole by the database helper.
 */
package com.telteria.music.musicapp.model;

public class PlayList {
    public String listId;
    public String title;
    public long itemCount;
    public String imageUrl;
}
