/*
 * Walks the database helper through every table once and prints what it holds. Two songs go in as
 * download tasks and recent items, the older task gets progress, and three search keywords and two
 * play lists are saved. Each table is then read back and printed. Every table is written before
 * any is read, so the printout shows the stored order rather than the order of insertion.
 */
package com.telteria.music.musicapp.database;

import com.telteria.music.musicapp.model.DownloadTask;
import com.telteria.music.musicapp.model.PlayList;
import com.telteria.music.musicapp.model.RecentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The app's part, done once: Robolectric hands over the application Context as the device would.
 * Run with: mvn -B -q test -Dtest=MusicDatabaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseExample {

    @Test
    public void run() throws InterruptedException {
        // Built on the application Context from Robolectric; everything below goes through this
        // one helper until close.
        MusicDatabaseHelper db = new MusicDatabaseHelper(RuntimeEnvironment.getApplication());

        String[][] songs = {{"v1", "Blue Morning", "Ana Reyes"}, {"v2", "Night Drive", "The Lanterns"}};
        // Index i sets time 200+i and modifyDate 1000+i, so v2 gets the later date and lists ahead
        // of v1.
        for (int i = 0; i < songs.length; i++) {
            DownloadTask task = new DownloadTask();
            task.vid = songs[i][0];
            task.url = "https://example.com/song/" + songs[i][0];
            task.title = songs[i][1];
            task.singer = songs[i][2];
            task.imageUrl = task.url + ".jpg";
            task.format = "mp3";
            task.time = 200 + i;
            task.size = 4_000_000;
            task.path = "/sdcard/Music/" + songs[i][0] + ".mp3";
            task.modifyDate = 1_000 + i;
            db.insertDownloadTask(task);

            RecentItem recent = new RecentItem();
            recent.url = task.url;
            recent.title = task.title;
            recent.singer = task.singer;
            recent.imageUrl = task.imageUrl;
            recent.date = 2_000 + i;
            db.saveRecentItem(recent);
        }
        // Tasks come back newest modifyDate first, so index 1 is v1 (date 1000), the task inserted
        // first; only progress, percent and state change before it is written back.
        DownloadTask first = db.getDownloadTasks().get(1);
        first.progress = 2_000_000;
        first.percent = 50;
        first.state = 1;
        db.updateDownloadTask(first);

        for (String keyword : new String[]{"jazz", "rock", "lo-fi"}) {
            db.saveSearchKeyword(keyword);
            // Keyword dates come from the real clock, so the pause keeps them distinct; the
            // history then prints lo-fi, rock, jazz.
            Thread.sleep(3);
        }

        ArrayList<PlayList> playLists = new ArrayList<>();
        for (String title : new String[]{"Favourites", "Road Trip"}) {
            PlayList list = new PlayList();
            list.listId = "pl-" + title.toLowerCase().replace(' ', '-');
            list.title = title;
            // Item count is just the title length: Favourites gives 10, and Road Trip, with id
            // pl-road-trip, gives 9.
            list.itemCount = title.length();
            list.imageUrl = "https://example.com/" + list.listId + ".jpg";
            playLists.add(list);
        }
        db.savePlayLists(playLists);

        for (DownloadTask t : db.getDownloadTasks()) {
            System.out.println("download: " + t.vid + " \"" + t.title + "\" by " + t.singer + ", "
                    + t.percent + "% (" + t.progress + "/" + t.size + " bytes), state " + t.state);
        }
        System.out.println("recently played (" + db.getRecentCount() + "):");
        for (RecentItem r : db.getRecentItems()) {
            System.out.println("  #" + r.id + " \"" + r.title + "\" by " + r.singer + " at " + r.date);
        }
        System.out.println("search history: " + db.getSearchHistory());
        for (PlayList p : db.getPlayLists()) {
            System.out.println("play list: " + p.listId + " \"" + p.title + "\", " + p.itemCount + " songs");
        }
        db.close();
    }
}
