/*
 * Request body for a page-view log entry that carries only a free-text action string.
 */
package com.renredex.cxbx.model;

/**
 * 页面访问日志
 * @see /pvlog
 */
public class PvLog {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
