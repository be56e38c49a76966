/*
 * Checks TrackerCache's file storage. Each saveTrack call writes one file in the nath_track_cache
 * folder. deleteTrack removes the file named by a CacheItem, and deleteEvent does the same in
 * nath_event_cache. File changes are checked by polling, since the test does not rely on them
 * being done when the calls return.
 */
package com.obtador.ads.core.track;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.meta.sdk.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** One test: the cache keeps its first context, whose files folder is per test under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class TrackerCacheTest {

    /**
     * Counts the files in a folder, treating a missing or unlistable folder as empty.
     */
    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /**
     * Builds a CacheItem that names a file; the deletes under test read only fileName.
     */
    private static TrackerCache.CacheItem item(File file) {
        TrackerCache.CacheItem item = new TrackerCache.CacheItem();
        item.fileName = file.getName();
        return item;
    }

    @Test
    public void saveTrackWritesOneFilePerRecordAndDeletesRemoveTheNamedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrackerCache cache = TrackerCache.getInstance(context);
        File dir = new File(context.getFilesDir(), "nath_track_cache");
        cache.saveTrack("abc");
        cache.saveTrack("{\"event\":\"show\"}");
        TestServer.await(() -> count(dir) == 2);
        // The file for abc is found by its name prefix, and its content must equal the saved text.
        File saved = dir.listFiles((d, name) -> name.startsWith("nath_track_96354_"))[0];
        assertEquals("abc", new String(Files.readAllBytes(saved.toPath())));

        cache.deleteTrack(item(saved));
        TestServer.await(() -> count(dir) == 1 && !saved.exists());

        // The event file is written directly into the event folder, since nothing here saves
        // events through the cache.
        File event = new File(context.getFilesDir(), "nath_event_cache/nath_event_1");
        Files.write(event.toPath(), "click".getBytes());
        cache.deleteEvent(item(event));
        TestServer.await(() -> !event.exists());
    }
}
