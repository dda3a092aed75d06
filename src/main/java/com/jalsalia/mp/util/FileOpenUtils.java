/*
 * Helpers that test a path's extension and hand a file to an installed app that can view it.
 */
package com.jalsalia.mp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用系统中的应用打开文件
 */
public class FileOpenUtils {

    /**
     * Whether the path ends with one of the extensions (given with their dot), in any case.
     */
    public static boolean matchesExtension(String path, String[] extensions) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        for (String extension : extensions) {
            // Example: "/x/REPORT.PDF" with {".pdf"} gives true because both sides are lowercased.
            // An empty extensions array always gives false.
            if (path.toLowerCase().endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a Context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        intent.setDataAndType(data, mimeType == null ? "*/*" : mimeType);
        context.startActivity(intent);
    }
}
