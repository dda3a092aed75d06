/*
 * Describes a device file by its path, name and size. It is built from a media cursor row or a
 * File and passed between components as a Parcelable. Identity is the path alone, so name and size
 * play no part in equals or hashCode.
 */
package com.jalsalia.mp.data.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * A picture or file on the device. Two items are equal when their paths are equal.
 */
public class PictureItem implements Parcelable {

    private String path;
    private String name;
    private long size;

    public PictureItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: path, name, then size. Changing one
     * side without the other shifts every value read back.
     */
    protected PictureItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
    }

    public static PictureItem fromCursor(Cursor cursor) {
        // Only the DATA column, the file path, is read from the row; name and size then come from
        // the file itself.
        return fromFile(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
    }

    public static PictureItem fromFile(File file) {
        PictureItem item = new PictureItem();
        item.setPath(file.getAbsolutePath());
        item.setName(file.getName());
        // File.length gives 0 when the file does not exist, so a stale path yields size 0 rather
        // than an error.
        item.setSize(file.length());
        return item;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The extension without the dot, or "" when the name has none.
     */
    public String getExtName() {
        // Example: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and "notes." gives ""
        // because the substring starts past the last character.
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    public String getFolderPath() {
        // Returns null when the path has no parent part.
        return new File(path).getParent();
    }

    public PicFolderItem getFolder() {
        File folder = new File(path).getParentFile();
        PicFolderItem folderItem = new PicFolderItem();
        folderItem.setName(folder.getName());
        folderItem.setPath(folder.getAbsolutePath());
        return folderItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PictureItem)) return false;
        String otherPath = ((PictureItem) obj).path;
        // Two items with null paths count as equal, which matches hashCode returning 0 for a null
        // path.
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
    }

    /**
     * Parcelable needs this to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<PictureItem> CREATOR = new Creator<PictureItem>() {
        @Override
        public PictureItem createFromParcel(Parcel in) {
            return new PictureItem(in);
        }

        @Override
        public PictureItem[] newArray(int size) {
            return new PictureItem[size];
        }
    };
}
