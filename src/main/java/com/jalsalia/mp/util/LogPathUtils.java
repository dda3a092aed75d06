/*
 * Builds the log directory path as a "logs" folder, with trailing separator, under the app's
 * external downloads directory. When that directory is unavailable the base is empty, giving
 * "/logs/".
 */
package com.jalsalia.mp.util;

import android.os.Environment;

import com.jalsalia.mp.app.MPApplication;

import java.io.File;

public class LogPathUtils {

    public static String getLogDir() {
        return getDownloadDir() + File.separator + "logs" + File.separator;
    }

    public static String getDownloadDir() {
        File file = MPApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        return file == null ? "" : file.getAbsolutePath();
    }
}
