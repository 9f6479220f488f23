/*
 * Bundles a user's pending counts for display: a feedback count, the list of recent expenses, a
 * total kept in pageCount, and a message to show when the list is empty. Every field is a plain
 * property with no derived value, and expenses stays null until set.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
* 描述:  用户待处理数
*/

public class UserExpInfo {

	/**
	 * 拒绝 未决 最近有变更的的数量
	 */
	private int feedbackCount;
	
	/**
	 * 最近用户发起的异常
	 */
	private ArrayList<Expense> expenses;
	
	/**
	 * 异常总数
	 */
	private int pageCount;
	
	/**
	 * 空列表是的提示信息
	 */
	private String emptyMsg;
	
	public int getFeedbackCount() {
		return feedbackCount;
	}

	public void setFeedbackCount(int feedbackCount) {
		this.feedbackCount = feedbackCount;
	}

	public ArrayList<Expense> getExpenses() {
		return expenses;
	}

	public void setExpenses(ArrayList<Expense> expenses) {
		this.expenses = expenses;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getEmptyMsg() {
		return emptyMsg;
	}

	public void setEmptyMsg(String emptyMsg) {
		this.emptyMsg = emptyMsg;
	}
}
