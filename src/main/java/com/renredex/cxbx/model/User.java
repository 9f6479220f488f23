/*
 * Minimal user record for picking travel companions: a long id and the nickname shown for it.
 */
package com.renredex.cxbx.model;

/**
 * 可一起出行的用户
 */
public class User {

    private long id;

    private String nickName;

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
}
