/*
 * A supplier payee, known by a long id and a comment name. It is listed next to members in
 * Receiver.
 */
package com.renredex.cxbx.model;

/**
 * 供应商（收款方）
 */
public class Supplier {

    private long id;

    private String commentName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }
}
