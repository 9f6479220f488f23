/*
 * Request data for a new project: a name and a description, each with a plain getter and setter.
 */
package com.renredex.cxbx.model;

/**
 * 新增项目
 */
public class AddProject {

    private String name;

    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
