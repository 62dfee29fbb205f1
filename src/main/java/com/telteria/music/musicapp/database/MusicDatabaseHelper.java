/*
 * Stores the app's download tasks, recently played items, search keywords and playlists in one
 * SQLite database through SQLiteOpenHelper, which creates all four tables in onCreate and adds the
 * play list table in onUpgrade. Callers pass in model objects or keywords. Each write method opens
 * a writable connection, maps fields to columns through ContentValues and closes the connection
 * when it is done. Read methods rebuild models from SELECT * rows by column position, so they
 * depend on the column order written in the CREATE statements. Recent items are matched by url,
 * and download tasks by vid for updates and deletes; saveSearchKeyword never inserts a search row
 * once 10 exist.
 */
package com.telteria.music.musicapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteria.music.musicapp.model.DownloadTask;
import com.telteria.music.musicapp.model.PlayList;
import com.telteria.music.musicapp.model.RecentItem;

import java.util.ArrayList;
import java.util.List;

public class MusicDatabaseHelper extends SQLiteOpenHelper {
    /**
     * One database file holds all four tables, so every method here goes through the same helper
     * and the same connection.
     */
    private static final String DATABASE_NAME = "download";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * database; new installs go through onCreate only.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_DOWNLOAD_TASK = "download_task";
    private static final String KEY_ID = "id";
    private static final String KEY_VID = "vid";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_FORMAT = "format";
    private static final String KEY_TIME = "time";
    private static final String KEY_SIZE = "size";
    /**
     * The constant name is plural, but the column it names is singer, which the recent and
     * download tables both use.
     */
    private static final String KEY_SINGERS = "singer";
    private static final String KEY_DOWNLOAD_PATH = "path";
    private static final String KEY_MODIFY_DATE = "modify_date";
    private static final String KEY_PERCENT = "percent";
    private static final String KEY_STATE = "state";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_DATE = "date";
    private static final String KEY_LIST_ID = "list_id";
    private static final String KEY_ITEM_COUNT = "item_count";

    private static final String TABLE_RECENT = "recent";
    private static final String TABLE_SEARCH_HISTORY = "search_history";
    private static final String TABLE_PLAY_LIST = "play_list";


    public MusicDatabaseHelper(Context context) {

        // No cursor factory is passed, so the default cursors are used; SQLiteOpenHelper opens the
        // file only on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes getRecentItems reads: 0 id, 1 url, 2 title, 3
        // image_url, 4 singer, 5 date.
        String CREATE_RECENT_TABLE = "CREATE TABLE " + TABLE_RECENT + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_URL + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_IMAGE_URL + " TEXT,"
                + KEY_SINGERS + " TEXT,"
                + KEY_DATE + " LONG" + ")";

        // getDownloadTasks reads columns 0 to 13 in exactly this order, so a column inserted
        // anywhere but the end shifts every later index there.
        String CREATE_DOWNLOAD_TASK_TABLE = "CREATE TABLE " + TABLE_DOWNLOAD_TASK + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_VID + " TEXT,"
                + KEY_URL + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_SINGERS + " TEXT,"
                + KEY_IMAGE_URL + " TEXT,"
                + KEY_FORMAT + " TEXT,"
                + KEY_TIME + " INTEGER,"
                + KEY_SIZE + " LONG,"
                + KEY_DOWNLOAD_PATH + " TEXT,"
                + KEY_MODIFY_DATE + " LONG,"
                + KEY_PROGRESS + " LONG,"
                + KEY_PERCENT + " INTEGER,"
                + KEY_STATE + " INTEGER" + ")";

        // saveSearchKeyword and getSearchHistory rely on index 0 being the id and index 1 the
        // keyword.
        String CREATE_SEARCH_TABLE = "CREATE TABLE " + TABLE_SEARCH_HISTORY + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_KEYWORD + " TEXT,"
                + KEY_DATE + " LONG" + ")";

        // getPlayLists reads indexes 1 to 4 in this order and ignores the id at index 0.
        String CREATE_PLAY_LIST_TABLE = "CREATE TABLE " + TABLE_PLAY_LIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_LIST_ID + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_ITEM_COUNT + " LONG,"
                + KEY_IMAGE_URL + " TEXT" + ")";

        db.execSQL(CREATE_RECENT_TABLE);
        db.execSQL(CREATE_DOWNLOAD_TASK_TABLE);
        db.execSQL(CREATE_SEARCH_TABLE);
        db.execSQL(CREATE_PLAY_LIST_TABLE);
    }

    /**
     * Runs on any version change and only creates the play list table; the recent, download and
     * search tables keep their rows and structure. The statement repeats the one in onCreate, so
     * the two must be changed together.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String CREATE_PLAY_LIST_TABLE = "CREATE TABLE " + TABLE_PLAY_LIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_LIST_ID + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_ITEM_COUNT + " LONG,"
                + KEY_IMAGE_URL + " TEXT" + ")";

        db.execSQL(CREATE_PLAY_LIST_TABLE);
    }

    /**
     * The id column is left out, so SQLite assigns it as the INTEGER PRIMARY KEY rowid; nothing
     * here stops two rows from sharing a vid.
     */
    public void insertDownloadTask(DownloadTask downloadTask) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VID, downloadTask.vid);
        values.put(KEY_URL, downloadTask.url);
        values.put(KEY_TITLE, downloadTask.title);
        values.put(KEY_SINGERS, downloadTask.singer);
        values.put(KEY_IMAGE_URL, downloadTask.imageUrl);
        values.put(KEY_FORMAT, downloadTask.format);
        values.put(KEY_TIME, downloadTask.time);
        values.put(KEY_SIZE, downloadTask.size);
        values.put(KEY_DOWNLOAD_PATH, downloadTask.path);
        values.put(KEY_MODIFY_DATE, downloadTask.modifyDate);
        values.put(KEY_PROGRESS, downloadTask.progress);
        values.put(KEY_PERCENT, downloadTask.percent);
        values.put(KEY_STATE, downloadTask.state);

        // The row id that insert returns is dropped, so the passed task's id stays unset; callers
        // only get ids back through getDownloadTasks.
        db.insert(TABLE_DOWNLOAD_TASK, null, values);
        db.close();

    }

    /**
     * Works as an upsert keyed on url. An existing row for that url is rewritten, including its
     * date, which moves it up in the newest-first order of getRecentItems; otherwise a new row is
     * added.
     */
    public void saveRecentItem(RecentItem recentItem) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_RECENT, new String[]{KEY_ID, KEY_URL, KEY_TITLE, KEY_IMAGE_URL, KEY_SINGERS},
                KEY_URL + "=?", new String[]{String.valueOf(recentItem.url)}, null, null, null, null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // If several rows share the url, only the first one the cursor returns is updated.
                int id = Integer.parseInt(cursor.getString(0));
                ContentValues values = new ContentValues();
                values.put(KEY_URL, recentItem.url);
                values.put(KEY_TITLE, recentItem.title);
                values.put(KEY_IMAGE_URL, recentItem.imageUrl);
                values.put(KEY_SINGERS, recentItem.singer);
                values.put(KEY_DATE, recentItem.date);

                db.update(TABLE_RECENT, values, KEY_ID + " = ?",
                        new String[]{String.valueOf(id)});
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_URL, recentItem.url);
            values.put(KEY_TITLE, recentItem.title);
            values.put(KEY_IMAGE_URL, recentItem.imageUrl);
            values.put(KEY_SINGERS, recentItem.singer);
            values.put(KEY_DATE, recentItem.date);

            db.insert(TABLE_RECENT, null, values);
        }
        cursor.close();
        db.close(); // Closing database connection
    }

    public void saveSearchKeyword(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        // Ascending date puts the oldest entry at position 0, which is the row reused once the
        // table holds 10 entries, unless the keyword is already stored.
        String select = "SELECT  * FROM " + TABLE_SEARCH_HISTORY + "  order by " + KEY_DATE + " ASC";

        Cursor cursor = db.rawQuery(select, null);
        // At 10 entries the oldest one is overwritten instead of adding a new row; a keyword that
        // is already stored keeps its own row and only gets its date refreshed.
        if (cursor.getCount() >= 10) {
            if (cursor.moveToFirst()) {
                // The id starts as the oldest row, and the loop swaps it for the row already
                // holding the keyword. Example: with 10 rows and the keyword at position 4, that
                // row only gets a new date; with no match, row 0 takes the new keyword and date.
                int id = Integer.parseInt(cursor.getString(0));
                do {
                    if (String.valueOf(keyword).equals(cursor.getString(1))) {
                        id = Integer.parseInt(cursor.getString(0));
                        break;
                    }
                } while (cursor.moveToNext());
                ContentValues values = new ContentValues();
                values.put(KEY_KEYWORD, keyword);
                values.put(KEY_DATE, System.currentTimeMillis());
                db.update(TABLE_SEARCH_HISTORY, values, KEY_ID + " = ?",
                        new String[]{String.valueOf(id)});
            }
            cursor.close();
        } else {

            // Below 10 rows the first cursor is closed and a second query looks up the keyword, so
            // a repeated search refreshes its date instead of adding a duplicate row.
            cursor.close();
            cursor = db.query(TABLE_SEARCH_HISTORY, new String[]{KEY_ID, KEY_KEYWORD, KEY_DATE},
                    KEY_KEYWORD + "=?", new String[]{String.valueOf(keyword)}, null, null, null, null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int id = Integer.parseInt(cursor.getString(0));
                    ContentValues values = new ContentValues();
                    values.put(KEY_DATE, System.currentTimeMillis());
                    db.update(TABLE_SEARCH_HISTORY, values, KEY_ID + " = ?",
                            new String[]{String.valueOf(id)});
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_KEYWORD, keyword);
                values.put(KEY_DATE, System.currentTimeMillis());
                db.insert(TABLE_SEARCH_HISTORY, null, values);
            }
            cursor.close();
        }

        db.close(); // Closing database connection
    }

    /**
     * A null or empty list returns before any connection is opened. Each id gets its own DELETE
     * with no transaction around them, so a failure partway leaves the earlier rows already
     * deleted.
     */
    public void deleteRecentItems(ArrayList<Integer> idList) {
        if (idList != null && idList.size() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            for (int i = 0; i < idList.size(); i++) {
                db.delete(TABLE_RECENT, KEY_ID + " = ?",
                        new String[]{String.valueOf(idList.get(i))});
            }
            db.close(); // Closing database connection
        }
    }

    /**
     * Counts rows by loading every column of the recent table into a cursor and taking its row
     * count; only the cursor is closed here, not the connection.
     */
    public int getRecentCount() {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_RECENT;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Rows are matched by vid, not by id, so every row with that vid receives these values; the
     * task's id field is never written.
     */
    public void updateDownloadTask(DownloadTask downloadTask) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VID, downloadTask.vid);
        values.put(KEY_URL, downloadTask.url);
        values.put(KEY_TITLE, downloadTask.title);
        values.put(KEY_SINGERS, downloadTask.singer);
        values.put(KEY_IMAGE_URL, downloadTask.imageUrl);
        values.put(KEY_FORMAT, downloadTask.format);
        values.put(KEY_TIME, downloadTask.time);
        values.put(KEY_SIZE, downloadTask.size);
        values.put(KEY_DOWNLOAD_PATH, downloadTask.path);
        values.put(KEY_MODIFY_DATE, downloadTask.modifyDate);
        values.put(KEY_PROGRESS, downloadTask.progress);
        values.put(KEY_PERCENT, downloadTask.percent);
        values.put(KEY_STATE, downloadTask.state);

        db.update(TABLE_DOWNLOAD_TASK, values, KEY_VID + " = ?",
                new String[]{String.valueOf(downloadTask.vid)});
        db.close(); // Closing database connection

    }

    /**
     * Removes every history row whose keyword equals the argument exactly, so a keyword stored
     * twice loses both rows.
     */
    public void deleteSearchKeyword(String keyword) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_SEARCH_HISTORY, KEY_KEYWORD + " = ?",
                new String[]{String.valueOf(keyword)});
        db.close(); // Closing database connection
    }

    /**
     * Replaces the whole play list table: all rows are deleted first, then one row is inserted per
     * list entry, in list order. An empty list therefore leaves the table empty.
     */
    public void savePlayLists(ArrayList<PlayList> playLists){
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_PLAY_LIST, null, null);

        for (PlayList item : playLists){
            ContentValues values = new ContentValues();
            values.put(KEY_LIST_ID, item.listId);
            values.put(KEY_TITLE, item.title);
            values.put(KEY_ITEM_COUNT, item.itemCount);
            values.put(KEY_IMAGE_URL, item.imageUrl);
            db.insert(TABLE_PLAY_LIST, null, values);
        }
        db.close();
    }

    /**
     * Rebuilds the tasks with the newest modify date first, reading each column by position and
     * parsing its text form into the numeric fields.
     */
    public List<DownloadTask> getDownloadTasks() {
        List<DownloadTask> downloadTaskList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD_TASK + "  order by " + KEY_MODIFY_DATE + " DESC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.id = Integer.parseInt(cursor.getString(0));
                downloadTask.vid = cursor.getString(1);
                downloadTask.url = cursor.getString(2);
                downloadTask.title = cursor.getString(3);
                downloadTask.singer = cursor.getString(4);
                downloadTask.imageUrl = cursor.getString(5);
                downloadTask.format = cursor.getString(6);
                downloadTask.time = Integer.parseInt(cursor.getString(7));
                downloadTask.size = Integer.parseInt(cursor.getString(8));
                downloadTask.path = cursor.getString(9);
                downloadTask.modifyDate = Long.parseLong(cursor.getString(10));
                downloadTask.progress = Integer.parseInt(cursor.getString(11));
                downloadTask.percent = Integer.parseInt(cursor.getString(12));
                downloadTask.state = Integer.parseInt(cursor.getString(13));

                downloadTaskList.add(downloadTask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return downloadTaskList;
    }

    /**
     * Like updateDownloadTask, this matches on vid, so every row carrying the task's vid is
     * removed.
     */
    public void deleteDownloadTask(DownloadTask downloadTask) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_DOWNLOAD_TASK, KEY_VID + " = ?",
                new String[]{String.valueOf(downloadTask.vid)});
        db.close(); // Closing database connection

    }

    /**
     * Returns keywords most recent first, taken from index 1, the keyword column in the CREATE
     * statement.
     */
    public ArrayList<String> getSearchHistory() {
        ArrayList<String> keywords = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SEARCH_HISTORY + "  order by " + KEY_DATE + " DESC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                keywords.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return keywords;
    }

    /**
     * Deletes every row but keeps the table, so saveSearchKeyword can insert again right away.
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_SEARCH_HISTORY, null, null);
        db.close(); // Closing database connection
    }

    /**
     * Newest date first. saveRecentItem rewrites the date on each save, so an item played again
     * goes back to the top.
     */
    public List<RecentItem> getRecentItems() {
        List<RecentItem> recentItems = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_RECENT + "  order by " + KEY_DATE + " DESC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                RecentItem recentItem = new RecentItem();
                recentItem.id = Integer.parseInt(cursor.getString(0));
                recentItem.url = cursor.getString(1);
                recentItem.title = cursor.getString(2);
                recentItem.imageUrl = cursor.getString(3);
                recentItem.singer = cursor.getString(4);
                recentItem.date = Long.parseLong(cursor.getString(5));

                recentItems.add(recentItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return recentItems;
    }

    /**
     * The query has no ORDER BY, so the order of the list is whatever SQLite returns rather than
     * anything this method sets.
     */
    public ArrayList<PlayList> getPlayLists() {
        ArrayList<PlayList> playLists = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PLAY_LIST;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PlayList playListItem = new PlayList();
                playListItem.listId = cursor.getString(1);
                playListItem.title = cursor.getString(2);
                // item_count is read with getLong directly, while the other readers here parse the
                // text from getString.
                playListItem.itemCount = cursor.getLong(3);
                playListItem.imageUrl = cursor.getString(4);

                playLists.add(playListItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return playLists;
    }


}
