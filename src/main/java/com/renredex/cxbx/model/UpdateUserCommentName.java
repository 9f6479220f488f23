/*
 * Request body that sets the comment name of one member, chosen by the int memberId. The name is
 * passed on unchanged, including when it is empty or null.
 */
package com.renredex.cxbx.model;

/**
 * 修改说友在讨论组里的备注名
 */
public class UpdateUserCommentName {

    private int memberId;

    private String commentName;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }
}
