/*
 * Request body shared by projects and categories for opening or closing one of them by int id. The
 * status is an int code.
 */
package com.renredex.cxbx.model;

/**
 * 开启或关闭项目、类别
 */
public class UpdateStatus {

    private int id;

    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
