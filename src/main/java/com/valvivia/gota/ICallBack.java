/*
 * Callback for firmware requests: onSuccess carries the result, onError one of the codes below,
 * and onDownloading the progress so far.
 */
package com.valvivia.gota;

/**
 * Error codes: 1 busy, no firmware information or failure, 2 HTTP error, 3 MD5 mismatch,
 * 4 library not started, 5 not enough space.
 */
public interface ICallBack {
    /**
     * A null info means there is no newer firmware.
     */
    public void onSuccess(FirmwareInfo info);

    public void onError(int code);

    public void onDownloading(int progress);
}
