/*
 * One feedback message addressed to the user. It ties the commenter's comment name and icon, the
 * commune and the expense cause to the message content and its action code. Items of this type
 * fill the feedbacks list of LatestUserFeedback.
 */
package com.renredex.cxbx.model;

/**
 * 用户收到的一条反馈消息
 */
public class UserFeedback {

    /**
     * processTime and createTime are separate longs. Nothing here relates them to each other or
     * converts their units.
     */
    private long processTime;

    private int communeId;

    private String communeName;

    private String commentName;

    private String icon;

    private long createTime;

    private String content;

    /**
     * Action code stored as an unchecked int, so any value the server sends is kept as is.
     */
    private int action;

    private String expenseCause;

    public long getProcessTime() {
        return processTime;
    }

    public void setProcessTime(long processTime) {
        this.processTime = processTime;
    }

    public int getCommuneId() {
        return communeId;
    }

    public void setCommuneId(int communeId) {
        this.communeId = communeId;
    }

    public String getCommuneName() {
        return communeName;
    }

    public void setCommuneName(String communeName) {
        this.communeName = communeName;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getExpenseCause() {
        return expenseCause;
    }

    public void setExpenseCause(String expenseCause) {
        this.expenseCause = expenseCause;
    }
}
