/*
 * Builds a File for a path after creating any missing parent folders; a bare name has no parent
 * and is returned as it is.
 */
package com.teldalia.zeround.Utility;

import java.io.File;

public class FileChooser {

    /**
     * The file itself is not created, but its folder is, so callers can create or write it.
     */
    public static File createFileObjFromPath(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }
}
