/*
 * Runs submitted tasks on a ThreadPoolExecutor that start builds. The pool has 10 core threads, at
 * most 100 threads, a 30-second idle keep-alive and a work queue that holds only 2 tasks. A task
 * that arrives before start, or that the pool cannot take, is logged as a warning and dropped
 * rather than thrown to the caller.
 */
package com.lib.service;

import android.os.Build;

import com.lib.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolTaskService implements TaskService 
{
    /**
     * Because the queue holds only 2 tasks, the pool adds threads beyond 10 once two tasks are
     * waiting. With every thread busy, the pool holds 10 running, 2 queued and 90 extra-thread
     * tasks, 102 in all, and rejects the 103rd.
     */
    private BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(2);
    
    /**
     * Replaces the default policy, which throws RejectedExecutionException, so callers of execute
     * never see a rejection as an exception.
     */
    private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler()
    {
        @Override
        public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) 
        {
            Logger.warn(new StringBuilder(String.valueOf(runnable.toString()))
                         .append(" has been rejected!")
                         .toString());
        }
    };
    private ThreadPoolExecutor executor = null;
    
    @Override
    public final void start()
    {
        this.executor = new ThreadPoolExecutor(10,
                                              100,
                                               30L, 
                                               TimeUnit.SECONDS, 
                                               this.taskQueue, 
                                               this.rejectionHandler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            // Lets even the 10 core threads end after 30 idle seconds, so an idle service keeps no
            // threads. Older platform releases keep core threads alive.
            this.executor.allowCoreThreadTimeOut(true);
        }
    }
    
    @Override
    public final void execute(Runnable runnable) 
    {
        if (this.executor == null)
        {
            Logger.warn("AsyncTaskService is not ready to accept task : " + runnable.toString());
        }
        else
        {
            this.executor.execute(runnable);
        }
    }
}
