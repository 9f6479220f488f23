/*
 * Request body carrying only the new commune name. The commune itself is not identified in it.
 */
package com.renredex.cxbx.model;

/**
 * 修改讨论组名称
 */
public class UpdateCommuneName {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
