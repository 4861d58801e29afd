/*
 * Gives one fixed path, so every call returns the same file location inside the app's files
 * folder.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;

import java.io.File;

public class FotaUtils {
    private static final String DP_FILE_NAME = "fota_dp.bin";

    /**
     * Where the firmware package is downloaded to and read from when it is sent to the watch. It
     * lies in the app's own files folder, which always exists, as the free-space check needs.
     */
    public static File getDpFile(Context context) {
        return new File(context.getFilesDir(), DP_FILE_NAME);
    }
}
