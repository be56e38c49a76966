/*
 * Keeps tracking records as files under the app's files directory, in nath_track_cache and
 * nath_event_cache. A single instance is created lazily, and its constructor creates both
 * directories. saveTrack writes one file per record, and deleteTrack or deleteEvent remove a file
 * named by a CacheItem. All file work runs as tasks on a cached thread pool, so calls return at
 * once and failures are only printed.
 */
package com.obtador.ads.core.track;

import android.content.Context;
import android.text.TextUtils;

import com.obtador.ads.util.FileHelper;
import com.obtador.ads.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackerCache {

    /**
     * The first context passed to getInstance is kept; contexts passed on later calls are ignored.
     */
    private static volatile TrackerCache instance;
    private final String tag = "TrackerCache";
    private ExecutorService executor;
    private Context context;
    // 上报记录缓存文件夹
    public File trackDir;

    // 上报记录文件前缀
    private final String trackCacheDirName = "nath_track_cache";
    private final String trackPrefix = "nath_track_";

    // 事件动作缓存目录路径
    public File eventDir;

    // 事件动作记录文件前缀
    private final String eventCacheDirName = "nath_event_cache";
    private final String eventPrefix = "nath_event_";

    public static TrackerCache getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackerCache.class) {
                if (instance == null) {
                    instance = new TrackerCache(context);
                }
            }
        }
        return instance;
    }

    private TrackerCache(Context context) {

        this.context = context;

        // Both directories are created on construction if missing, so the write and delete tasks
        // can assume they exist.
        final String trackDirPath = this.context.getFilesDir().getAbsolutePath().concat(File.separator).concat(trackCacheDirName);
        trackDir = new File(trackDirPath);
        if (!trackDir.exists()) {
            trackDir.mkdirs();
        }

        final String eventDirPath = this.context.getFilesDir().getAbsolutePath().concat(File.separator).concat(eventCacheDirName);
        eventDir = new File(eventDirPath);
        if (!eventDir.exists()) {
            eventDir.mkdirs();
        }

        // A cached pool can run tasks in parallel, so a save and a later delete have no guaranteed
        // order.
        executor = Executors.newCachedThreadPool();
    }

    public final void saveTrack(final String content) {

        // Null or empty content is dropped without queuing a task.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Names are the prefix, the content hash, an underscore and the current
                    // milliseconds. For example, "abc" hashes to 96354, giving nath_track_96354_
                    // followed by the milliseconds.
                    String fileName = new StringBuilder().append(trackPrefix).append(content.hashCode()).append("_").append(System.currentTimeMillis()).toString();
                    Logger.log(tag, "the filename is " + fileName);
                    byte[] bytes = content.getBytes();
                    FileOutputStream stream = null;
                    try {
                        // The file is opened with append false, so an existing file is
                        // overwritten. The same content saved twice in one millisecond gets the
                        // same name, and only one file remains.
                        stream = new FileOutputStream(FileHelper.getFile(trackDir, fileName), false);
                        stream.write(bytes);
                        stream.flush();
                    } catch (Exception | Error ignored) {
                        // write failures are ignored
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception | Error ignored) {
                            }
                        }
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void deleteTrack(final CacheItem item) {

        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // item.fileName must be a bare name inside trackDir. A missing file is
                    // skipped, and the result of delete is not checked.
                    File file = new File(trackDir, item.fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void deleteEvent(final CacheItem item) {

        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // This works like deleteTrack but resolves the name against eventDir.
                    File file = new File(eventDir, item.fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Names a cached file for deletion. Only fileName is used by the delete methods.
     */
    public static final class CacheItem {

        public String fileName;
        /**
         * payload is not read or written anywhere in this class.
         */
        public String payload;
    }
}
