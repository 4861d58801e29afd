package com.teldalia.zeround.Utility;

import java.util.Map;

/*
    @param nResultCode : HTTP result code
    @param mapHeaderFields : header fields from HTTP response
    @param strContent : main content from HTTP response
    @param strUsrData : user data passed to the request
 */

public interface IHttpResponseListener {
    /**
     * Called once from the upload thread, and never when the upload throws an IOException.
     */
    public void onResponse(int nResultCode, Map<String, String> mapHeaderFields, String
            strContent, String strUsrData);
}
