/*
 * Verifies a finished download against the expected MD5 on the worker pool, then posts the result
 * to the main executor. The shared session is cleared here, which lets a new check or download
 * start.
 */
package com.valvivia.gota.net;

import com.common.http.HttpRequest;
import com.common.util.Logger;
import com.valvivia.gota.ICallBack;

final class DownloadCompleteTask implements Runnable {
    final DownloadCallback owner;
    private final ICallBack callBack;
    private final HttpRequest response;

    DownloadCompleteTask(final DownloadCallback owner, final HttpRequest response, final ICallBack callBack) {
        this.owner = owner;
        this.response = response;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        // The digest is computed before the cancel check. A cancel that arrives during hashing is
        // therefore seen afterwards and suppresses both callbacks.
        final boolean valid = RockServiceImpl.fileMd5(this.response.getFile()).equalsIgnoreCase(this.owner.service.infoCollector.getMd5());
        if (this.owner.service.downloadSession != null) {
            this.owner.service.downloadSession = null;
            if (valid) {
                Logger.info("pkg is valid, download success");
                // The state is queued only after the checksum matches; a mismatch queues nothing
                // and reports error code 3.
                this.owner.service.reportCollected(5);
                this.owner.service.mainHandler.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // buildFirmwareInfo receives the downloaded file here, while the check
                        // flow passes null.
                        callBack.onSuccess(owner.service.infoCollector.buildFirmwareInfo(response.getFile()));
                    }
                });
            }
            else {
                this.owner.service.mainHandler.execute(new Runnable() {
                    @Override
                    public final void run() {
                        callBack.onError(3);
                    }
                });
            }
        }
        else {
            Logger.info("user canceled in calc md5, do nothting");
        }
    }
}
