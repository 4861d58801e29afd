/*
 * Builds HttpRequest objects that all share one AndroidHttpClient. start creates that client with
 * a one-minute connect timeout and a one-minute socket read timeout. start must run before
 * newFileRequest or newPostRequest, because both pass the httpClient field straight into each
 * request, and that field is null until start runs. Every request also gets the same task executor
 * and task service given at construction, so those objects decide how request work is scheduled.
 */
package com.lib.service;

import android.net.http.AndroidHttpClient;

import com.lib.http.HttpRequest;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;

public final class AndroidHttpService implements HttpService 
{
    private String userAgent;
    
    private TaskExecutor taskExecutor; 
    private TaskService taskService;
    
    private AndroidHttpClient httpClient = null;
    
    public AndroidHttpService(String userAgent, TaskExecutor taskExecutor, TaskService taskService)
    {
        // A null user agent falls back to "Android".
        this.userAgent = (userAgent == null) ? "Android" : userAgent;
        
        this.taskExecutor = taskExecutor;
        this.taskService = taskService;
    }
    
    /**
     * Chains through the private constructors to the three-argument one with a null user agent,
     * executor and service, so the agent becomes "Android".
     */
    public AndroidHttpService()
    {
        this(null);
    }
    
    private AndroidHttpService(String userAgent)
    {
        this(null, null);
    }
    
    private AndroidHttpService(String userAgent, TaskExecutor taskExecutor)
    {
        this(userAgent, null, null);
    }

    @Override
    public final void start() 
    {
        this.httpClient = AndroidHttpClient.newInstance(this.userAgent);
        
        // Both timeouts are in milliseconds, so 60000 means 60 seconds for connecting and for
        // waiting on data.
        HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(),
                                                  60000);
        HttpConnectionParams.setSoTimeout(this.httpClient.getParams(),
                                          60000);
    }

    @Override
    public final HttpRequest newFileRequest(String url, File file) 
    {
        return new HttpRequest(this.httpClient, 
                                       url, 
                                       file, 
                                       this.taskExecutor,
                                       this.taskService);
    }
    
    @Override
    public final HttpRequest newPostRequest(String url, Header[] httpHeaders, HttpEntity entity) 
    {
        HttpPost request = new HttpPost(url);
        // A null entity leaves the POST without a body.
        if (entity != null)
        {
            request.setEntity(entity);
        }
        // setHeaders replaces any headers already on the request with the given array.
        request.setHeaders(httpHeaders);
        
        return new HttpRequest(this.httpClient, 
                                        request,
                                        this.taskExecutor,
                                        this.taskService);
    }

}
