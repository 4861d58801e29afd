/*
 * Details of a newer firmware, handed to ICallBack.onSuccess, with size and version kept as
 * strings.
 */
package com.valvivia.gota;

import java.io.File;

public class FirmwareInfo {
    public String packageSize;
    public String releaseNote;
    public String targetVer;
    public File pkgPath;
}
