/*
 * Names who to invite into a discussion group, as member ids and as mobile numbers in two separate
 * arrays, which the accessors store and return as given.
 */
package com.renredex.cxbx.model;

/**
 * 邀请成员加入讨论组
 * @see /commune/inviteJoin
 */
public class AddMember {

    private long[] memberIds;

    private String[] mobiles;

    public long[] getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(long[] memberIds) {
        this.memberIds = memberIds;
    }

    public String[] getMobiles() {
        return mobiles;
    }

    public void setMobiles(String[] mobiles) {
        this.mobiles = mobiles;
    }
}
