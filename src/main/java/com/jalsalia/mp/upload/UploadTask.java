/*
 * Base for upload AsyncTasks whose String result is the value the server returned for the upload,
 * read by UploadTaskManager.
 */
package com.jalsalia.mp.upload;

import android.os.AsyncTask;

import com.jalsalia.mp.data.bean.PictureItem;

public abstract class UploadTask extends AsyncTask<String, Integer, String> {

    public abstract PictureItem getPictureItem();
    public abstract boolean isUploaded();
    public abstract int getState();
    public abstract int getProgress();
}
