/* Stand-in for OkGo 3's transfer progress. */
package com.lzy.okgo.model;

public class Progress {
    public String tag;
    public String url;
    public float fraction;
    public long currentSize;
    public long totalSize = -1;
    public Throwable exception;
}
