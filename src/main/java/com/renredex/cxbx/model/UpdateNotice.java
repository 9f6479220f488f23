/*
 * Request body carrying only the new notice text, with no commune id.
 */
package com.renredex.cxbx.model;

/**
 * 修改讨论组公告
 */
public class UpdateNotice {

    private String notice;

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
