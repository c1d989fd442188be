package com.seldeno.next.common.commonutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程：Queue 任务依次执行，Normal 任务并发执行
 */
public class ThreadPool {
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private static final ExecutorService normal = Executors.newCachedThreadPool();

    public static void executeQueueTask(Runnable task) {
        queue.execute(task);
    }

    public static void executeNormalTask(Runnable task) {
        normal.execute(task);
    }
}
