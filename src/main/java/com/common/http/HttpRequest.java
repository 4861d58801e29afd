/*
 * Runs one HTTP exchange on a background thread or on the caller's thread. Status, body, error and
 * byte counts sit in volatile fields that other threads read through the getters. A file download
 * can be restarted, and it continues with a Range request when the file still matches what was
 * counted. Progress and finish events go to the Notifier's listeners, on the task executor when
 * one is given. cancel may come from any thread: it sets a flag and aborts the request in flight.
 */
package com.common.http;

import android.net.http.AndroidHttpClient;

import com.common.base.SessionEvent;
import com.common.base.SessionListener;
import com.lib.service.TaskExecutor;
import com.lib.service.TaskService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP exchange: the reply body is kept in memory, or written to a file when one is given.
 * State events reach the notifier's listeners through the task executor, so listeners added right
 * after start() see them all.
 */
public class HttpRequest {
    /**
     * Posted each time the whole-number percent changes while the body is read.
     */
    public static final int STATE_RECEIVING = 4;
    /**
     * Posted once at the end of every notified run, whether it completed, failed or was cancelled.
     */
    public static final int STATE_FINISHED = 6;

    private final AndroidHttpClient client;
    private final HttpUriRequest request;
    private final File file;
    private final TaskExecutor taskExecutor;
    private final TaskService taskService;
    private final Notifier notifier = new Notifier();
    /**
     * The request actually sent, kept so that cancel on another thread can abort it; null when
     * nothing is in flight.
     */
    private volatile HttpUriRequest running = null;
    private volatile boolean cancelled = false;
    private volatile boolean completed = false;
    private volatile Throwable error = null;
    private volatile int statusCode = 0;
    private volatile byte[] content = null;
    private volatile long totalSize = 0L;
    private volatile long downloadedSize = 0L;
    private volatile int progress = 0;

    protected HttpRequest(final AndroidHttpClient client, final HttpUriRequest request, final File file,
                          final TaskExecutor taskExecutor, final TaskService taskService) {
        this.client = client;
        this.request = request;
        this.file = file;
        this.taskExecutor = taskExecutor;
        this.taskService = taskService;
    }

    /**
     * Runs the request on the task service. Started again, a file download resumes where it stopped.
     */
    public void start() {
        // Cleared so that a request cancelled earlier can be started again.
        this.cancelled = false;
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                HttpRequest.this.execute(true);
            }
        };
        if (this.taskService != null) {
            this.taskService.execute(task);
        } else {
            new Thread(task).start();
        }
    }

    public void cancel() {
        this.cancelled = true;
        final HttpUriRequest r = this.running;
        if (r != null) {
            r.abort();
        }
    }

    /**
     * Runs the request on the calling thread; with notify, state events go to the listeners as with start().
     * A file download that breaks off after some data has neither an error nor completion, so it can resume.
     */
    public void execute(final boolean notify) {
        this.completed = false;
        this.error = null;
        this.statusCode = 0;
        this.content = null;
        // Resumes only if the file holds exactly the bytes counted so far. After 5000 bytes the
        // next run asks for bytes=5000-, while a file that was changed or removed in between
        // starts over from 0.
        long offset = (this.file != null && this.file.length() == this.downloadedSize) ? this.downloadedSize : 0L;
        HttpUriRequest r = this.request;
        if (this.file != null) {
            // A fresh GET to the same URI is built, so the Range header goes on it and not on the
            // stored request.
            r = new HttpGet(this.request.getURI());
            if (offset > 0L) {
                r.setHeader("Range", "bytes=" + offset + "-");
            }
        }
        this.running = r;
        long received = 0L;
        HttpEntity entity = null;
        try {
            // A cancel that landed before this point skips the network call, and the finally block
            // still posts STATE_FINISHED.
            if (this.cancelled) {
                return;
            }
            if (this.client == null) {
                throw new IllegalStateException("http service is not started");
            }
            final HttpResponse response = this.client.execute(r);
            this.statusCode = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            if (this.statusCode != 200 && this.statusCode != 206) {
                throw new HttpResponseException(this.statusCode, response.getStatusLine().getReasonPhrase());
            }
            // A 200 means the server sent the whole body despite any Range, so the file is
            // rewritten from the start instead of appended to.
            if (this.statusCode == 200) {
                offset = 0L;
            }
            this.downloadedSize = offset;
            final long length = entity == null ? 0L : entity.getContentLength();
            // An unknown length (-1) leaves totalSize at 0, which keeps progress at 0 for the
            // whole download.
            this.totalSize = length < 0L ? 0L : offset + length;
            final OutputStream out = this.file != null ? new FileOutputStream(this.file, offset > 0L) : new ByteArrayOutputStream();
            try {
                if (entity != null) {
                    final InputStream in = entity.getContent();
                    final byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        received += n;
                        this.downloadedSize += n;
                        this.updateProgress(notify);
                    }
                }
            } finally {
                out.close();
            }
            if (this.file == null) {
                // The cast holds because out is a ByteArrayOutputStream whenever there is no file.
                this.content = ((ByteArrayOutputStream) out).toByteArray();
            }
            // A cancel that arrives after the last read still leaves completed false.
            this.completed = !this.cancelled;
        } catch (Exception ex) {
            // Cancellation never counts as an error. An in-memory request, or a download that got
            // no bytes, records the exception, for example an HttpResponseException for a 404.
            if (!this.cancelled && (this.file == null || received == 0L)) {
                this.error = ex;
            }
        } finally {
            // Releases the connection back to the client even when the body was never read, as
            // after a rejected status.
            EntityUtils.consumeQuietly(entity);
            this.running = null;
            if (notify) {
                this.post(STATE_FINISHED);
            }
        }
    }

    private void updateProgress(final boolean notify) {
        // Integer percent of the total: 2500 of 10000 bytes gives 25. An event goes out only when
        // that number changes, so a large download posts about one event per percent and not one
        // per 8 KB buffer.
        final int p = this.totalSize > 0L ? (int) (this.downloadedSize * 100L / this.totalSize) : 0;
        if (p != this.progress) {
            this.progress = p;
            if (notify) {
                this.post(STATE_RECEIVING);
            }
        }
    }

    private void post(final int state) {
        final StateEvent event = new StateEvent(this, state);
        final Runnable dispatch = new Runnable() {
            @Override
            public final void run() {
                for (final SessionListener listener : HttpRequest.this.notifier.listeners) {
                    listener.onResponse(HttpRequest.this, event);
                }
            }
        };
        // With a task executor the listeners run on it; without one they run synchronously on the
        // thread doing the request.
        if (this.taskExecutor != null) {
            this.taskExecutor.execute(dispatch);
        } else {
            dispatch.run();
        }
    }

    public Notifier getNotifier() {
        return this.notifier;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public byte[] getContent() {
        return this.content;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public File getFile() {
        return this.file;
    }

    public Throwable getError() {
        return this.error;
    }

    public int getProgress() {
        return this.progress;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public long getDownloadedSize() {
        return this.downloadedSize;
    }

    public static final class Notifier {
        /**
         * Copy-on-write, so a listener added from another thread while a dispatch is looping does
         * not disturb that loop.
         */
        private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();

        public void addListener(final SessionListener listener) {
            this.listeners.add(listener);
        }
    }

    /**
     * Carries the request that posted it and one of the STATE_ codes, so one listener can serve
     * several requests.
     */
    public static class StateEvent extends SessionEvent {
        private final HttpRequest request;
        private final int state;

        StateEvent(final HttpRequest request, final int state) {
            this.request = request;
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        public HttpRequest getRequest() {
            return this.request;
        }
    }
}
