/*
 * Serializable record of one member as shown in member and receiver lists. It holds identity, two
 * display names, an avatar, a role and a selection flag for the UI.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;

/**
 * 说友
 * roleId: 1 社长, 2 管理员, 5 成员; selected is a display flag of the lists.
 */
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String nickName;

    /**
     * Kept separately from nickName. Neither getter falls back to the other name when one is null.
     */
    private String commentName;

    private String icon;

    /**
     * Plain int with no range check, so values outside the documented role codes are stored
     * unchanged.
     */
    private int roleId;

    /**
     * Defaults to false. As a non-transient field it is part of the serialized state, so a
     * serialized copy keeps its selection.
     */
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
