/*
 * Plain data holder with no logic: each field is read and written through its own getter and
 * setter, and which fields are filled depends on which of the two roles the object plays.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 最近的消息
 * As the result of /expense/latestUserMsg it carries the three lists (feedbacks, commune joins,
 * member changes); as an item of the commune and attention message lists it carries one message
 * on an expense.
 */
public class LatestUserFeedback {

    /**
     * Filled only in the list-result role. Nothing here initializes it, so it stays null when the
     * object is a single message item.
     */
    private ArrayList<UserFeedback> feedbacks;

    private ArrayList<CommuneJoins> communeJoins;

    private ArrayList<MemberChangeMessage> memberChangeMessage;

    /**
     * This and the fields below describe one message. In the list-result role they stay at their
     * defaults: null for strings and 0 for numbers.
     */
    private String icon;

    private String commentName;

    /**
     * 1 赞, 2 评论, 3 质疑, 4 拒绝
     */
    private int action;

    private String content;

    /**
     * Raw long stored exactly as received. No unit conversion or formatting happens in this class.
     */
    private long createTime;

    private String expenseCause;

    /**
     * Numeric id of the expense the message refers to. It stays 0 until it is set.
     */
    private long expenseId;

    public ArrayList<UserFeedback> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(ArrayList<UserFeedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public ArrayList<CommuneJoins> getCommuneJoins() {
        return communeJoins;
    }

    public void setCommuneJoins(ArrayList<CommuneJoins> communeJoins) {
        this.communeJoins = communeJoins;
    }

    public ArrayList<MemberChangeMessage> getMemberChangeMessage() {
        return memberChangeMessage;
    }

    public void setMemberChangeMessage(ArrayList<MemberChangeMessage> memberChangeMessage) {
        this.memberChangeMessage = memberChangeMessage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExpenseCause() {
        return expenseCause;
    }

    public void setExpenseCause(String expenseCause) {
        this.expenseCause = expenseCause;
    }

    public long getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(long expenseId) {
        this.expenseId = expenseId;
    }
}
