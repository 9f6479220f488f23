/*
 * One commune the current user belongs to, as listed on the commune index. It holds the id, name,
 * icon, a feedback count and the user's role in that commune.
 */
package com.renredex.cxbx.model;

/**
 * 我加入的讨论组
 * @see /commune/index
 */
public class UserCommune {

    private long id;

    private String name;

    private String icon;

    /**
     * Int count that defaults to 0 until it is set.
     */
    private int feedbackCount;

    /**
     * The user's own role in this commune, a plain int stored without range checks.
     */
    private int roleId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
