/*
 * How many times one kind of reaction occurred: an action code and its count.
 */
package com.renredex.cxbx.model;

/**
 * 一种反馈的次数
 * action: 1 赞, 2 评论
 */
public class Feedback {

    private int action;

    private int num;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
