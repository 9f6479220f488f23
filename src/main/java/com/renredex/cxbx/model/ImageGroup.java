/*
 * An album folder and its images, with a count that works even before any images are set.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 相册里的一个文件夹和它的图片
 */
public class ImageGroup {

    /**
     * 文件夹名
     */
    private String path;

    private ArrayList<ImageBean> imageBeans;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<ImageBean> getImageBeans() {
        return imageBeans;
    }

    public void setImageBeans(ArrayList<ImageBean> imageBeans) {
        this.imageBeans = imageBeans;
    }

    /**
     * 图片张数
     */
    public int getCount() {
        // A null list counts as 0, so callers need no null check before setImageBeans has run.
        return imageBeans == null ? 0 : imageBeans.size();
    }
}
