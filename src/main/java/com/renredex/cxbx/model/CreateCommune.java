/*
 * Request body for creating a discussion group from a name and its starting members, given as ids
 * and as mobile numbers in separate arrays.
 */
package com.renredex.cxbx.model;

/**
 * 创建讨论组的请求体
 * @see /commune/create
 */
public class CreateCommune {

    private String name;

    /**
     * Null when never set; the accessors keep the array they are given, not a copy.
     */
    private long[] memberIds;

    private String[] memberMobiles;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long[] getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(long[] memberIds) {
        this.memberIds = memberIds;
    }

    public String[] getMemberMobiles() {
        return memberMobiles;
    }

    public void setMemberMobiles(String[] memberMobiles) {
        this.memberMobiles = memberMobiles;
    }
}
