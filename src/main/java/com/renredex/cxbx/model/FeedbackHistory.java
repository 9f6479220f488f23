/*
 * One comment or reply on an expense claim: the commenter's name, a replyUser string, the text and
 * a user id.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;

/**
 * 报销单的一条评论或回复
 * Serializable, since it travels inside an Expense.
 */
public class FeedbackHistory implements Serializable {

    /**
     * Fixed at 1 so serialized copies carried inside an Expense keep a stable version.
     */
    private static final long serialVersionUID = 1L;

    private String commentName;

    private String replyUser;

    private String content;

    /**
     * A long id, held apart from the two name strings.
     */
    private long userId;

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(String replyUser) {
        this.replyUser = replyUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
