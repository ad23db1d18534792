/*
 * A thread pool that never queues. With no core threads and a SynchronousQueue, each submitted
 * task starts on an idle or new thread, and threads idle for 30 s end.
 */
package org.obviro.components;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor for the socket tasks. Server accept, listener reads and sends block side by side, so
 * each task gets a thread of its own and none waits in a queue behind a blocked one.
 */
public class ObviRoThreadPool extends ThreadPoolExecutor {

    private static final long KEEP_ALIVE_SECONDS = 30;

    public ObviRoThreadPool() {
        super(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }
}
