package com.xiaomi.shop.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    // If the parallel message count larger than this count, the message will enter into the message
    // queue.
    private static int THREAD_POOL_COUNT = 10;
    /**
     * At most 10 tasks run at once; further tasks wait in the executor's unbounded queue.
     */
    private static ExecutorService sExecutor = Executors
            .newFixedThreadPool(THREAD_POOL_COUNT);
    
    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
    
}
