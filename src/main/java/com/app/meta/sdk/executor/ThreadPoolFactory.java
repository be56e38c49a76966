/*
 * Lazily builds one shared executor for background work such as the advertising id prefetch.
 */
package com.app.meta.sdk.executor;

import com.app.meta.sdk.internal.util.AppLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolFactory {

    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Two core threads run tasks; further tasks queue up to 30, and only a full queue adds
            // threads, up to 4. For example, with 4 busy threads and 30 waiting, the next task
            // goes to the handler, which only logs it, so that task never runs.
            executor = new ThreadPoolExecutor(2
                    , 4, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(30),
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            AppLogger.error("ThreadPoolFactory", "Common ThreadPool rejected");
                        }
                    });
        }
        return executor;
    }

}
