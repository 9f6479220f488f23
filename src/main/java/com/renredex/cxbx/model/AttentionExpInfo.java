/*
 * Pairs the expense claims of a followed fellow user with an int flag saying whether the current
 * user follows them. The list stays null until set.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 特别关注的说友的报销单
 * attention: 1 已关注
 */
public class AttentionExpInfo {

    private int attention;

    private ArrayList<Expense> expenses;

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public ArrayList<Expense> getExpenses() {
        return expenses;
    }

    public void setExpenses(ArrayList<Expense> expenses) {
        this.expenses = expenses;
    }
}
