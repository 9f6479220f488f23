/*
 * Serializable base that gives every model an int id, which is 0 until set.
 */
package com.torviro.mobile.core.models;

import java.io.Serializable;

/**
 * 模型基类。id为服务端的id；本地数据库中它也是主键，按原值保存（不自增）。
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
