/*
 * Sends one local file, with optional text fields, as a multipart/form-data POST on a background
 * thread and reports the outcome to an IHttpResponseListener. UploadFile copies every request
 * setting into instance fields and then starts the worker thread held in mThread. The worker reads
 * those fields, builds the whole body in memory, sends it over HttpURLConnection and hands the
 * status code, headers and body text to the callback. The worker is one Thread object made with
 * the instance, so each instance can upload once; a second UploadFile call makes Thread.start
 * throw IllegalThreadStateException.
 */
package com.teldalia.zeround.Utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IHttpClientFileUpload {

    private static final String TAG = IHttpClientFileUpload.class.getSimpleName();
    private IHttpResponseListener mCallback = null;
    private String mStrUrl = "";
    /**
     * Connect timeout in milliseconds; UploadFile always replaces this default, and a value of
     * zero or below leaves the connection's own default in place.
     */
    private int mnTimeout = 1500;
    /**
     * Sent as given as the Authorization header value, so any scheme prefix must already be part
     * of the string; null sends no such header.
     */
    private String mToken = null;

    /**
     * Applied after Authorization, so a key of that name here replaces the token, but Content-Type
     * is set after these and always wins.
     */
    private Map<String, String> mMapHeaders = null;
    private Map<String, String> mMapTextField = null;

    private String mStrFromFilePath = null;
    private String mStrUsrData = null;

    // file header
    private String mStrFileType = null;
    /**
     * mStrFileType becomes the file part's form field name, this field its filename attribute, and
     * mStrFileContentType its Content-Type line.
     */
    private String mStrFileName = null;
    private String mStrFileContentType = null;

    public IHttpClientFileUpload() {

    }

    /**
     * Reads the whole file into one array sized by File.length(). A missing or unreadable file
     * throws, so the upload ends as failed instead of sending the part with no content.
     */
    private byte[] ReadFile(String strSrcLocalFilePath) throws IOException {

        File file = new File(strSrcLocalFilePath);
        FileInputStream fin = null;
        byte[] fileBytes = null;
        try {
            fileBytes = new byte[(int) file.length()];
            Log.d(TAG, "## File Size = " + file.length());
            fin = new FileInputStream(file);
            fin.read(fileBytes);
            fin.close();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return fileBytes;
    }

    /**
     * The field writes in UploadFile happen before start(), so this thread sees all of them.
     */
    private Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Each part opens with two hyphens, this boundary and CRLF, and the body ends with the
            // boundary wrapped in hyphens; the same value goes into the Content-Type header below.
            String boundary = "infibinfibi";

            try {
                Log.d(TAG, "source file : " + mStrFromFilePath);
                byte[] buf = ReadFile(mStrFromFilePath);

                String Content_Disposition_PlainTextField =
                        "Content-Disposition: form-data; name=\"%s\"" + lineEnd + lineEnd + "%s" + lineEnd;
                String Content_Disposition_FileField =
                        "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"" + lineEnd +
                                "Content-Type: %s" + lineEnd + lineEnd;

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (mMapTextField != null) {
                    for (String name : mMapTextField.keySet()) {
                        // Text fields (name, value pairs) of the request body
                        bos.write(twoHyphens.getBytes());
                        bos.write(boundary.getBytes());
                        bos.write(lineEnd.getBytes());
                        // For name "id" and value "7" this writes --infibinfibi, CRLF,
                        // Content-Disposition: form-data; name="id", a blank line, then 7 and
                        // CRLF; a null value prints as null.
                        String tmp = String.format(Content_Disposition_PlainTextField, name, mMapTextField.get(name));
                        bos.write(tmp.getBytes());
                    }
                }

                bos.write(twoHyphens.getBytes());
                bos.write(boundary.getBytes());
                bos.write(lineEnd.getBytes());
                // The raw file bytes follow the blank line that ends this header, and a CRLF ends
                // them before the closing boundary.
                String tmp = String.format(Content_Disposition_FileField, mStrFileType, mStrFileName, mStrFileContentType);
                bos.write(tmp.getBytes());
                bos.write(buf);
                bos.write(lineEnd.getBytes());
                bos.write(twoHyphens.getBytes());
                bos.write(boundary.getBytes());
                bos.write(twoHyphens.getBytes());
                bos.write(lineEnd.getBytes());
                URL connectURL = new URL(mStrUrl);
                HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

                if (mnTimeout > 0) {
                    conn.setConnectTimeout(mnTimeout);
                }
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");

                if (mToken != null) {
                    conn.setRequestProperty("Authorization", mToken);
                }

                if (mMapHeaders != null) {
                    for (String h_name : mMapHeaders.keySet()) {
                        conn.setRequestProperty(h_name, mMapHeaders.get(h_name));
                    }
                }

                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                // getOutputStream connects, so every request property must be set above this
                // point.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(bos.toByteArray());
                dos.flush();
                dos.close();

                Map<String, String> mapHeaderFields = null;
                StringBuilder strBuf = new StringBuilder();
                int nResultCode = conn.getResponseCode();

                Log.d(TAG, "Result Code = " + nResultCode);

                // Only a 200 reply has its body and headers read; any other code reaches the
                // callback with null headers and an empty content string.
                if (nResultCode == HttpURLConnection.HTTP_OK) {
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    BufferedReader br = new BufferedReader(in);
                    while (true) {
                        String str = br.readLine();
                        if (str == null)
                            break;
                        strBuf.append(str);
                    }
                    mapHeaderFields = new HashMap<String, String>();
                    for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                        // Each value is the list's toString, so one Content-Type value arrives as
                        // [text/html]; the status line's null key is kept, as HashMap allows it.
                        mapHeaderFields.put(entry.getKey(), entry.getValue().toString());
                    }
                    in.close();
                }

                conn.disconnect();

                // Runs on the worker thread, not the UI thread. An IOException reaches it below
                // with result code -1, as for a reply that is not valid HTTP.
                if (mCallback != null) {
                    mCallback.onResponse(nResultCode, mapHeaderFields, strBuf.toString(), mStrUsrData);
                }

            } catch (IOException ioException) {
                ioException.printStackTrace();
                if (mCallback != null) {
                    mCallback.onResponse(-1, null, String.valueOf(ioException), mStrUsrData);
                }
            }


        }
    });

    /**
     * Returns at once; the result arrives only through callback, and a null callback means the
     * result is dropped.
     */
    public void UploadFile(String strUrl, int nTimeout, String strToken,
                           Map<String, String> mapHeaders, Map<String, String> mapTextField,
                           String strFileType, String strFileName, String strFileContentType,
                           String strSrcLocalFilePath, String strUsrData, IHttpResponseListener callback) {

        mStrUrl = strUrl;
        mnTimeout = nTimeout;
        mMapHeaders = mapHeaders;
        mMapTextField = mapTextField;

        this.mStrFileType = strFileType;
        this.mStrFileName = strFileName;
        this.mStrFileContentType = strFileContentType;

        this.mStrFromFilePath = strSrcLocalFilePath;
        this.mStrUsrData = strUsrData;

        mCallback = callback;
        if (strToken == null) mToken = null;
        else mToken = new String(strToken);

        // Must stay after every assignment above, because the worker reads these fields as soon as
        // it runs.
        mThread.start();
    }
}
