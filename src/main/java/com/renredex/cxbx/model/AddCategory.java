/*
 * Request data holding only the name of a new expense category.
 */
package com.renredex.cxbx.model;

/**
 * 新增费用类别
 */
public class AddCategory {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
