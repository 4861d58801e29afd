/*
 * Contract for creating HTTP requests from a URL plus either a file or POST headers and a body,
 * with setup done through start.
 */
package com.lib.service;

import com.lib.http.HttpRequest;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface HttpService extends Startable 
{
    public HttpRequest newFileRequest(String url, File file);
    
    public HttpRequest newPostRequest(String url, Header[] headers, HttpEntity entity);
}
