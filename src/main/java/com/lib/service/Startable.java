/*
 * Single setup hook that implementations use to create their client, handler or thread pool.
 */
package com.lib.service;

public interface Startable 
{
    public void start();
}
