/*
 * Groups the pictures under one folder: a name, an absolute path, a cover path and a list of
 * PictureItem entries that grows through addPic.
 */
package com.jalsalia.mp.data.bean;

import java.util.ArrayList;

/**
 * 图片文件夹数据
 */

public class PicFolderItem {

    private String name;// 文件夹名称
    private String path;// 文件的绝对路径
    private String cover;// 封面路径
    /**
     * Starts as an empty list so addPic can append at once; setPicList replaces it, and getPicList
     * returns the live list, so outside changes show up here.
     */
    private ArrayList<PictureItem> picList = new ArrayList<>();

    public void addPic(PictureItem pictureItem){
        picList.add(pictureItem);
    }

    /**
     * Two folders are equal when both path and name match, with null matching null; cover and
     * pictures are ignored, so a folder rebuilt with other pictures still matches the old entry in
     * a list or set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PicFolderItem other = (PicFolderItem) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Recomputes the cover from the first picture's path on every call and overwrites the cover
     * field, so a value given to setCover is replaced; returns null when that first entry is null.
     */
    public String getCover() {
        PictureItem pictureItem = picList.get(0);// 默认取第一张为封面
        if (pictureItem == null) {
            return null;
        }
        cover = pictureItem.getPath();
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<PictureItem> getPicList() {
        return picList;
    }

    /**
     * Hashes the same two fields that equals compares, so equal folders always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPicList(ArrayList<PictureItem> picList) {
        this.picList = picList;
    }

    @Override
    public String toString() {
        return "PicFolderItem{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", cover=" + cover +
                ", picList=" + picList +
                '}';
    }
}
