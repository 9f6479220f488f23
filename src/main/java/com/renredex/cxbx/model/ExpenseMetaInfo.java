/*
 * One discussion group that can be chosen for an expense, with its id, its name and its projects.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 可选的讨论组和它的项目
 * @see /expense/getCommuneExpMeta
 */
public class ExpenseMetaInfo {

    private int id;

    private String name;

    /**
     * Null until set.
     */
    private ArrayList<Project> projects;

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

    public ArrayList<Project> getProjects() {
        return projects;
    }

    public void setProjects(ArrayList<Project> projects) {
        this.projects = projects;
    }
}
