/*
 * Request body naming, by its long id, the expense claim to withdraw.
 */
package com.renredex.cxbx.model;

/**
 * 撤回报销单，只带 id
 */
public class CancelExpense {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
