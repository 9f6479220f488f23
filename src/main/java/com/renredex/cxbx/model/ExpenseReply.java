/*
 * Request body for reacting to an expense claim, carrying a type code, separate approve and
 * question flags, comment text and a replyTo id.
 */
package com.renredex.cxbx.model;

/**
 * 对报销单的反馈：type 1 赞, 2 评论, 3 质疑, 4 拒绝
 * @see /expense/reply
 */
public class ExpenseReply {

    private long id;

    private int type;

    /**
     * isApprove and isQuestion are ints stored apart from type; nothing here keeps them consistent
     * with it.
     */
    private int isApprove;

    private int isQuestion;

    private String comment;

    /**
     * A long id, set independently of the claim's own id.
     */
    private long replyTo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsApprove() {
        return isApprove;
    }

    public void setIsApprove(int isApprove) {
        this.isApprove = isApprove;
    }

    public int getIsQuestion() {
        return isQuestion;
    }

    public void setIsQuestion(int isQuestion) {
        this.isQuestion = isQuestion;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(long replyTo) {
        this.replyTo = replyTo;
    }
}
