/*
 * User profile used both in network results and as a row of a local table. The xUtils annotations
 * map each of the two fields to a column of the same name. The class has no logic, and callers
 * read and write both fields through the accessors.
 */
package com.renredex.cxbx.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户信息（/user/getUserInfo），也是手机号注册检查结果里的一项。
 * Only the latest copy is kept in the local database.
 */
@Table(name = "UserInformation")
public class UserInformation {

    /**
     * 昵称
     */
    @Column(column = "nickName")
    private String nickName;

    /**
     * 手机号
     */
    @Column(column = "mobile")
    private String mobile;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
