/*
 * Listens to a firmware file download and turns its state events into ICallBack calls. When the
 * download finishes, it checks in order for cancellation, a complete file, and an error. Any other
 * finished state schedules a DownloadRetryTask on the main executor after a delay. A complete file
 * goes to DownloadCompleteTask on the worker pool, which verifies it and sends the result.
 */
package com.valvivia.gota.net;

import com.common.base.SessionEvent;
import com.common.base.SessionListener;
import com.common.http.HttpRequest;
import com.common.util.Logger;
import com.valvivia.gota.ICallBack;

final class DownloadCallback implements SessionListener {
    private final ICallBack callBack;
    final RockServiceImpl service;

    DownloadCallback(final RockServiceImpl service, final ICallBack callBack) {
        this.service = service;
        this.callBack = callBack;
    }

    @Override
    public final void onResponse(final Object o, final SessionEvent event) {
        final HttpRequest.StateEvent stateEvent = (HttpRequest.StateEvent) event;
        final HttpRequest request = stateEvent.getRequest();
        if (stateEvent.getState() == HttpRequest.STATE_FINISHED) {
            // cancelSession sets downloadSession to null, so a finish arriving after a cancel
            // sends no callback.
            if (this.service.downloadSession == null) {
                Logger.info("user cancel the session, do nothing");
            } else if (request.isCompleted() && request.getFile() != null) {
                this.service.reportCollected(4);
                // the checksum is verified on the worker pool
                this.service.executor.execute(new DownloadCompleteTask(this, request, this.callBack));
            } else if (request.getError() != null) {
                // Clearing the session before the error callback lets the caller start a new
                // download from onError.
                this.service.downloadSession = null;
                this.callBack.onError(2);
            } else {
                // neither finished nor failed: try to resume after five seconds
                this.service.mainHandler.executeDelayed(new DownloadRetryTask(this, this.callBack), 5000);
            }
        } else {
            // Every state other than finished is reported as progress.
            this.callBack.onDownloading(request.getProgress());
        }
    }
}
