/*
 * Checks the database helper against Robolectric's application Context, grouped by table. Download
 * tasks and recent items come back newest first and can be updated and deleted, search history
 * keeps at most ten distinct keywords, and saving play lists replaces the whole set. Each test
 * gets a new helper from setUp, and small factories build records whose fields all derive from one
 * key, so any mix-up between rows shows in the assertions. The last test writes a version 1 file
 * by hand and checks that the helper upgrades it to version 2 without losing rows.
 */
package com.telteria.music.musicapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteria.music.musicapp.model.DownloadTask;
import com.telteria.music.musicapp.model.PlayList;
import com.telteria.music.musicapp.model.RecentItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseHelperTest {
    private Context context;
    private MusicDatabaseHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Construction must not open the database, because the upgrade test creates the file after
        // this line and expects the helper to open that file.
        helper = new MusicDatabaseHelper(context);
    }

    // Download tasks

    @Test
    public void downloadTasksAreListedNewestFirstAndUpdatedAndDeletedByVid() {
        // Dates 100, 300 and 200 make the newest-first order b, c, a, which differs from the
        // insertion order a, b, c.
        DownloadTask a = task("a", 100), b = task("b", 300), c = task("c", 200);
        helper.insertDownloadTask(a);
        helper.insertDownloadTask(b);
        helper.insertDownloadTask(c);

        List<DownloadTask> tasks = helper.getDownloadTasks();
        assertEquals(Arrays.asList("b", "c", "a"), vids(tasks));
        // Comparing every field of b shows the stored row round-trips, apart from id.
        assertSameTask(b, tasks.get(0));

        c.progress = 512;
        c.percent = 50;
        c.state = 2;
        helper.updateDownloadTask(c);
        // c, with date 200, stays at index 1, because the update changes only progress, percent
        // and state and leaves its date alone.
        assertSameTask(c, helper.getDownloadTasks().get(1));

        helper.deleteDownloadTask(c);
        assertEquals(Arrays.asList("b", "a"), vids(helper.getDownloadTasks()));
    }

    // Recently played

    @Test
    public void recentItemsAreListedNewestFirstCountedAndDeletedById() {
        // Dates 10, 30 and 20 give the newest-first order u2, u3, u1.
        helper.saveRecentItem(recent("u1", "One", 10));
        helper.saveRecentItem(recent("u2", "Two", 30));
        helper.saveRecentItem(recent("u3", "Three", 20));

        List<RecentItem> items = helper.getRecentItems();
        assertEquals(Arrays.asList("u2", "u3", "u1"), urls(items));
        assertEquals("Two", items.get(0).title);
        assertEquals("img-u2", items.get(0).imageUrl);
        assertEquals("singer-u2", items.get(0).singer);
        assertEquals(30, items.get(0).date);
        assertEquals(3, helper.getRecentCount());

        // Ids are taken from the read-back items, not the saved objects; index 0 is u2 and index 2
        // is u1, so only u3 should remain.
        helper.deleteRecentItems(new ArrayList<>(Arrays.asList(items.get(0).id, items.get(2).id)));
        assertEquals(Arrays.asList("u3"), urls(helper.getRecentItems()));
        assertEquals(1, helper.getRecentCount());
    }

    @Test
    public void savingAStoredUrlUpdatesItsRowInPlaceAndMovesItToTheTop() {
        helper.saveRecentItem(recent("u1", "Old", 10));
        helper.saveRecentItem(recent("u2", "Two", 20));
        // With dates 10 and 20, u1 sits at index 1 here; its id is kept to show that the resave
        // reuses the same row.
        int id = helper.getRecentItems().get(1).id;

        // Same url with a new title and the latest date: the row is updated, so the count stays 2
        // and u1 moves to the top.
        helper.saveRecentItem(recent("u1", "New", 30));

        List<RecentItem> items = helper.getRecentItems();
        assertEquals(Arrays.asList("u1", "u2"), urls(items));
        assertEquals(id, items.get(0).id);
        assertEquals("New", items.get(0).title);
        assertEquals(30, items.get(0).date);
        assertEquals(2, helper.getRecentCount());
    }

    @Test
    public void deletingNoIdsChangesNothing() {
        helper.saveRecentItem(recent("u1", "One", 10));
        // Both null and an empty list must be accepted without deleting anything or throwing.
        helper.deleteRecentItems(null);
        helper.deleteRecentItems(new ArrayList<Integer>());
        assertEquals(1, helper.getRecentCount());
    }

    // Search history

    @Test
    public void searchHistoryIsListedNewestFirstAndDeletedAndCleared() throws InterruptedException {
        // Saved in the order rock, jazz, pop, so newest first reads pop, jazz, rock.
        saveKeywords("rock", "jazz", "pop");
        assertEquals(Arrays.asList("pop", "jazz", "rock"), helper.getSearchHistory());

        helper.deleteSearchKeyword("jazz");
        assertEquals(Arrays.asList("pop", "rock"), helper.getSearchHistory());

        helper.clearSearchHistory();
        assertTrue(helper.getSearchHistory().isEmpty());
    }

    @Test
    public void savingAStoredKeywordMovesItToTheTopWithoutANewRow() throws InterruptedException {
        // The second rock refreshes the first rather than adding a row, so only two keywords
        // remain, with rock newest.
        saveKeywords("rock", "jazz", "rock");
        assertEquals(Arrays.asList("rock", "jazz"), helper.getSearchHistory());
    }

    @Test
    public void atTenKeywordsANewOneTakesTheOldestRow() throws InterruptedException {
        // k0 through k9 fill the history to ten, with k0 oldest.
        for (int i = 0; i < 10; i++) {
            saveKeywords("k" + i);
        }
        // The eleventh keyword takes the place of the oldest, k0, so the size stays 10 and k1
        // becomes last.
        saveKeywords("new");

        ArrayList<String> history = helper.getSearchHistory();
        assertEquals(10, history.size());
        assertEquals("new", history.get(0));
        assertTrue(!history.contains("k0"));
        assertEquals("k1", history.get(9));
    }

    // Play lists

    @Test
    public void playListsAreSavedAndReadBackWithEveryField() {
        // Lists come back in save order, p1 then p2, with all four fields intact.
        helper.savePlayLists(new ArrayList<>(Arrays.asList(playList("p1", 7), playList("p2", 12))));

        ArrayList<PlayList> lists = helper.getPlayLists();
        assertEquals(2, lists.size());
        assertEquals("p1", lists.get(0).listId);
        assertEquals("title-p1", lists.get(0).title);
        assertEquals(7, lists.get(0).itemCount);
        assertEquals("img-p1", lists.get(0).imageUrl);
        assertEquals("p2", lists.get(1).listId);
    }

    @Test
    public void savingPlayListsReplacesWhatWasStored() {
        helper.savePlayLists(new ArrayList<>(Arrays.asList(playList("p1", 7), playList("p2", 12))));
        // The second save drops p1 and p2 rather than merging with them; the empty save after it
        // clears the table.
        helper.savePlayLists(new ArrayList<>(Arrays.asList(playList("p3", 1))));
        ArrayList<PlayList> lists = helper.getPlayLists();
        assertEquals(1, lists.size());
        assertEquals("p3", lists.get(0).listId);

        helper.savePlayLists(new ArrayList<PlayList>());
        assertTrue(helper.getPlayLists().isEmpty());
    }

    // Upgrade

    @Test
    public void aVersionOneDatabaseKeepsItsRowsAndGainsPlayLists() {
        // The helper opens the file named download, so the rows written here are the ones it must
        // read back.
        File file = context.getDatabasePath("download");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 schema has recent, download_task and search_history tables but no play
        // list table.
        v1.execSQL("CREATE TABLE recent(id INTEGER PRIMARY KEY,url TEXT,title TEXT,image_url TEXT,"
                + "singer TEXT,date LONG)");
        v1.execSQL("CREATE TABLE download_task(id INTEGER PRIMARY KEY,vid TEXT,url TEXT,title TEXT,"
                + "singer TEXT,image_url TEXT,format TEXT,time INTEGER,size LONG,path TEXT,"
                + "modify_date LONG,progress LONG,percent INTEGER,state INTEGER)");
        v1.execSQL("CREATE TABLE search_history(id INTEGER PRIMARY KEY,keyword TEXT,date LONG)");
        v1.execSQL("INSERT INTO recent(url,title,image_url,singer,date) VALUES(?,?,?,?,?)",
                new Object[]{"u1", "One", "img", "Singer", 10});
        v1.execSQL("INSERT INTO download_task(vid,url,title,singer,image_url,format,time,size,path,"
                + "modify_date,progress,percent,state) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"v1", "url", "Song", "Singer", "img", "mp3", 180, 4000, "/p", 5, 0, 0, 1});
        v1.execSQL("INSERT INTO search_history(keyword,date) VALUES(?,?)", new Object[]{"rock", 10});
        // Version 1 makes the helper's first open run its upgrade to version 2, which must keep
        // these rows and let play lists be saved.
        v1.setVersion(1);
        // Closed here, before the helper opens the same file.
        v1.close();

        assertEquals(Arrays.asList("u1"), urls(helper.getRecentItems()));
        assertEquals(Arrays.asList("v1"), vids(helper.getDownloadTasks()));
        assertEquals(Arrays.asList("rock"), helper.getSearchHistory());
        helper.savePlayLists(new ArrayList<>(Arrays.asList(playList("p1", 3))));
        assertEquals("p1", helper.getPlayLists().get(0).listId);
        assertEquals(2, helper.getReadableDatabase().getVersion());
    }

    /**
     * Every text field is built from vid, so a task read back under the wrong vid fails
     * assertSameTask; progress 10, percent 1 and state 1 give the update test values to change.
     */
    private static DownloadTask task(String vid, long modifyDate) {
        DownloadTask task = new DownloadTask();
        task.vid = vid;
        task.url = "url-" + vid;
        task.title = "title-" + vid;
        task.singer = "singer-" + vid;
        task.imageUrl = "img-" + vid;
        task.format = "mp3";
        task.time = 180;
        task.size = 4000;
        task.path = "/music/" + vid;
        task.modifyDate = modifyDate;
        task.progress = 10;
        task.percent = 1;
        task.state = 1;
        return task;
    }

    /**
     * Packs the 13 stored fields into lists, so a failure prints them all side by side; id is left
     * out, so the check holds whatever id the row got.
     */
    private static void assertSameTask(DownloadTask expected, DownloadTask actual) {
        assertEquals(Arrays.asList(expected.vid, expected.url, expected.title, expected.singer,
                        expected.imageUrl, expected.format, expected.time, expected.size, expected.path,
                        expected.modifyDate, expected.progress, expected.percent, expected.state),
                Arrays.asList(actual.vid, actual.url, actual.title, actual.singer,
                        actual.imageUrl, actual.format, actual.time, actual.size, actual.path,
                        actual.modifyDate, actual.progress, actual.percent, actual.state));
    }

    /**
     * Image and singer derive from url, which ties the assertions on u2's fields to the right row.
     */
    private static RecentItem recent(String url, String title, long date) {
        RecentItem item = new RecentItem();
        item.url = url;
        item.title = title;
        item.imageUrl = "img-" + url;
        item.singer = "singer-" + url;
        item.date = date;
        return item;
    }

    /**
     * Title and image derive from listId, so each field read back can be matched to its list.
     */
    private static PlayList playList(String listId, long itemCount) {
        PlayList list = new PlayList();
        list.listId = listId;
        list.title = "title-" + listId;
        list.itemCount = itemCount;
        list.imageUrl = "img-" + listId;
        return list;
    }

    /** Saves with a pause between, since dates from the real clock tie within a millisecond. */
    private void saveKeywords(String... keywords) throws InterruptedException {
        for (String keyword : keywords) {
            helper.saveSearchKeyword(keyword);
            Thread.sleep(3);
        }
    }

    /**
     * Reduces tasks to their vids so an order check is a single list comparison.
     */
    private static List<String> vids(List<DownloadTask> tasks) {
        List<String> vids = new ArrayList<>();
        for (DownloadTask task : tasks) {
            vids.add(task.vid);
        }
        return vids;
    }

    /**
     * Reduces items to their urls so an order check is a single list comparison.
     */
    private static List<String> urls(List<RecentItem> items) {
        List<String> urls = new ArrayList<>();
        for (RecentItem item : items) {
            urls.add(item.url);
        }
        return urls;
    }
}
