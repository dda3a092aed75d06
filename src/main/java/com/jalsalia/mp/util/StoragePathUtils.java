/*
 * Resolves named folders under the app's external files directory to canonical paths. It returns
 * an empty string when the directory is unavailable or cannot be resolved.
 */
package com.jalsalia.mp.util;

import android.os.Environment;

import com.applog.core.Logger;
import com.jalsalia.mp.app.MPApplication;

import java.io.File;

public class StoragePathUtils {

	public static String getH5Dir() {
		return getDirPath("H5");
	}

	private static String getDirPath(String dirType) {
		File file = MPApplication.getInstance().getExternalFilesDir(dirType);

		String path = "";
		try {
			// A null directory throws here, is logged, and leaves the empty default. No trailing
			// separator is added.
			path = file.getCanonicalPath();
		} catch (Exception e) {
			Logger.error(e, "getDataDir:" + dirType);
		}

		return path;
	}

    public static String getDownloadDir() {
        return getDirPath(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getAttachmentDir() {
        return getDirPath("Attachment");
    }
}
