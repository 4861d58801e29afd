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
     * Called once from the upload thread; when the upload throws an IOException, with result
     * code -1, null headers and the exception's text as content.
     */
    public void onResponse(int nResultCode, Map<String, String> mapHeaderFields, String
            strContent, String strUsrData);
}
