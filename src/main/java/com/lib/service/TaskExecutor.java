/*
 * Runs runnables at once or after a delay; HandlerTaskExecutor reads the delay as milliseconds.
 */
package com.lib.service;

public interface TaskExecutor extends Startable 
{
    public void execute(Runnable runnable);
    
    public void executeDelayed(Runnable runnable, int delay);
}
