/*
 * ImageLoader's Glide listener calls these when a resource loads or fails.
 */
package com.jalsalia.mp.zip.image;

public interface LoadCallback {
    void onSuccess();
    void onFailure();
}
