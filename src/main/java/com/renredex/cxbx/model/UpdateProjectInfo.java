/*
 * Request body for editing a project. The int id selects the project, while name and desc carry
 * its new name and description text.
 */
package com.renredex.cxbx.model;

/**
 * 修改项目信息
 */
public class UpdateProjectInfo {

    private int id;

    private String name;

    private String desc;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
