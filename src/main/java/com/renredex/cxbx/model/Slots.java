/*
 * Slots taken from speech understanding. The amount stays a string as recognized, so callers must
 * parse it and handle text that is not a number.
 */
package com.renredex.cxbx.model;

/**
 * 语义理解出的槽位：类别名和金额
 */
public class Slots {

    private String categoryName;

    private String expenseAmount;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getExpenseAmount() {
        return expenseAmount;
    }

    public void setExpenseAmount(String expenseAmount) {
        this.expenseAmount = expenseAmount;
    }
}
