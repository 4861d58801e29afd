/*
 * Accepts runnables to run once started; ThreadPoolTaskService runs them on a pool.
 */
package com.lib.service;

public interface TaskService extends Startable 
{
    public void execute(Runnable runnable);
}
