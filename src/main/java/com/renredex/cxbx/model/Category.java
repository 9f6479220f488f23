/*
 * An expense category with an id, a name and an int status that opens or closes it, kept
 * Serializable.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;

/**
 * 费用类别
 * status: 0 关闭, 1 开启
 */
public class Category implements Serializable {

    /**
     * Fixed at 1 so the stream version stays the same across builds instead of being computed from
     * the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
