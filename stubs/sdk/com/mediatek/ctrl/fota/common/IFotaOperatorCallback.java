// Stand-in for MediaTek's FOTA SDK (com.mediatek.ctrl.fota.common, a device SDK not rebuilt): FotaOperator's callback.
package com.mediatek.ctrl.fota.common;

public interface IFotaOperatorCallback {
    void onFotaTypeReceived(int type);

    void onCustomerInfoReceived(String customerInfo);

    void onFotaVersionReceived(FotaVersion version);

    void onStatusReceived(int status);

    void onConnectionStateChange(int state);

    void onProgress(int percent);
}
