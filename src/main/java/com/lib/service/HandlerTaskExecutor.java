/*
 * Posts runnables to an Android Handler created by start, so they run on the looper of the thread
 * that called start. Before start, execute and executeDelayed drop the runnable without any error
 * or log.
 */
package com.lib.service;

import android.os.Handler;

public final class HandlerTaskExecutor implements TaskExecutor 
{
    private Handler handler = null;
    
    @Override
    public final void start()
    {
        this.handler = new Handler();
    }

    @Override
    public final void execute(Runnable runnable) 
    {
        if (this.handler != null)
        {
            this.handler.post(runnable);
        }
    }
    
    @Override
    public final void executeDelayed(Runnable runnable, int delay)
    {
        if (this.handler != null)
        {
            // The delay is in milliseconds, counted from this call.
            this.handler.postDelayed(runnable, delay);
        }
    }
}
