/*
 * Resumes an unfinished download after the delay set in DownloadCallback, unless the session was
 * cancelled meanwhile. Before restarting, it checks free space for the bytes still missing. If
 * space is short, it ends the session and reports error code 5.
 */
package com.valvivia.gota.net;

import com.common.util.Logger;
import com.valvivia.gota.ICallBack;

final class DownloadRetryTask implements Runnable {
    private final ICallBack callBack;
    private DownloadCallback owner;

    DownloadRetryTask(final DownloadCallback owner, final ICallBack callBack) {
        this.owner = owner;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        if (this.owner.service.downloadSession == null) {
            Logger.info("download session retry canceled");
        }
        else {
            // only the part still missing has to fit on the storage
            final long remaining = this.owner.service.downloadSession.getTotalSize() - this.owner.service.downloadSession.getDownloadedSize();
            // Example: a 50 MB package with 20 MB already downloaded needs more than 31 MB free,
            // counting the 1 MB margin in hasEnoughSpace.
            if (this.owner.service.hasEnoughSpace(this.owner.service.downloadSession.getFile(), remaining)) {
                Logger.info("start download session retry");
                this.owner.service.downloadSession.start();
            }
            else {
                Logger.info("not enough space for download");
                this.owner.service.downloadSession = null;
                this.callBack.onError(5);
            }
        }
    }
}
