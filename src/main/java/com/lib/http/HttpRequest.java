/*
 * Adds public constructors for the two request kinds, both handing the client and the task
 * services straight to the base class.
 */
package com.lib.http;

import android.net.http.AndroidHttpClient;

import com.lib.service.TaskExecutor;
import com.lib.service.TaskService;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * The requests AndroidHttpService makes: a file download (GET) or a POST kept in memory.
 */
public class HttpRequest extends com.common.http.HttpRequest {
    public HttpRequest(final AndroidHttpClient client, final String url, final File file,
                       final TaskExecutor taskExecutor, final TaskService taskService) {
        // file may be null, in which case the body is kept in memory.
        super(client, new HttpGet(url), file, taskExecutor, taskService);
    }

    public HttpRequest(final AndroidHttpClient client, final HttpPost post,
                       final TaskExecutor taskExecutor, final TaskService taskService) {
        // There is no file, so the base class sends this POST as it is and keeps the reply in
        // memory.
        super(client, post, null, taskExecutor, taskService);
    }
}
