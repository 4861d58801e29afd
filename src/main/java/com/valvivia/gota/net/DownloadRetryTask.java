package com.valvivia.gota.net;

import com.common.util.Logger;
import com.valvivia.gota.ICallBack;

final class DownloadRetryTask implements Runnable {
    private final ICallBack back;
    private DownloadCallback owner;

    DownloadRetryTask(final DownloadCallback owner, final ICallBack back) {
        this.owner = owner;
        this.back = back;
    }

    @Override
    public final void run() {
        if (this.owner.service.downloadSession == null) {
            Logger.info("download session retry canceled");
        }
        else {
            // only the part still missing has to fit on the storage
            final long n = this.owner.service.downloadSession.getTotalSize() - this.owner.service.downloadSession.getDownloadedSize();
            if (this.owner.service.hasEnoughSpace(this.owner.service.downloadSession.getFile(), n)) {
                Logger.info("start download session retry");
                this.owner.service.downloadSession.start();
            }
            else {
                Logger.info("not enough space for download");
                this.owner.service.downloadSession = null;
                this.back.onError(5);
            }
        }
    }
}
