/*
 * Request body for refusing a join request or an invitation. The int id names it and comment holds
 * a free-text reason.
 */
package com.renredex.cxbx.model;

/**
 * 拒绝加入请求或邀请
 */
public class RejectJoin {

    private int id;

    private String comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
