/*
 * Holds one downloadable attachment's identity, source and local download state, and passes it
 * between Android components as a Parcelable. An instance is built in one of three ways: the
 * no-arg constructor plus setters, fromCursor reading a database row, or CREATOR rebuilding it
 * from a Parcel that writeToParcel filled. The Parcel constructor and writeToParcel must agree
 * field by field.
 */
package com.jalsalia.mp.data.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {

    /**
     * Status codes for the status field. A new or cursor-built instance keeps status 0, which is
     * none of these, until setStatus is called.
     */
    public static final int PENDING = 2000;
    public static final int DOWNLOADING = 2001;
    public static final int SUCCESS = 2002;
    public static final int FAIL = 2003;
    public static final int CANCEL = 2004;

    private int id;
    private String fileName;
    private String extName;
    private String url;
    private String localPath;
    private int progress;
    private int status;
    private boolean isCached;

    public Attachment(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them: one int, four strings, two
     * ints, one byte. Adding or reordering a field in only one of the two methods shifts every
     * later read.
     */
    protected Attachment(Parcel in) {
        id = in.readInt();
        fileName = in.readString();
        extName = in.readString();
        url = in.readString();
        localPath = in.readString();
        progress = in.readInt();
        status = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isCached = in.readByte() != 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public String getExtName() {
        return extName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean cached) {
        isCached = cached;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Expects a cursor already moved onto a row that has the columns a_id, a_name and a_url. Only
     * id, fileName and url are filled. extName and localPath stay null, and progress, status and
     * isCached keep their defaults.
     */
    public static Attachment fromCursor(Cursor cursor){
        Attachment attachment = new Attachment();
        int id = cursor.getInt(cursor.getColumnIndex("a_id"));
        String fileName = cursor.getString(cursor.getColumnIndex("a_name"));
        String url = cursor.getString(cursor.getColumnIndex("a_url"));
        attachment.setId(id);
        attachment.setFileName(fileName);
        attachment.setUrl(url);
        return attachment;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.fileName);
        dest.writeString(this.extName);
        dest.writeString(this.url);
        dest.writeString(this.localPath);
        dest.writeInt(this.progress);
        dest.writeInt(this.status);
        dest.writeByte(this.isCached ? (byte) 1 : (byte) 0);
    }
}
