/*
 * Request body for renaming an expense category. The int id picks the category and name is its new
 * name.
 */
package com.renredex.cxbx.model;

/**
 * 修改费用类别名称
 */
public class UpdateCategory {

    private int id;

    private String name;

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
}
