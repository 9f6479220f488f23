/*
 * Public summary of a discussion group: its icon, name and member count, each with a plain
 * accessor.
 */
package com.renredex.cxbx.model;

/**
 * 讨论组的公开信息
 * @see /commune/getInfo
 */
public class CommuneInfo {

    /**
     * Stored as a plain String; nothing here checks its form.
     */
    private String icon;

    private String name;

    private int memberCount;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
