/*
 * Holds a page of Expense items for a commune along with a page count, a feedback count and icon,
 * a message count and an emptyMsg text. Values are stored and returned as given: counts start at 0
 * and references at null.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

public class CommuneExpense {
	private int pageCount;
	private ArrayList<Expense> expenses;
	
	private int feedbackCount;
	
	private String feedbackIcon;
	
	private int communeMsgCount;

	/**
	 * emptyMsg is set on its own; nothing here ties it to whether expenses is empty.
	 */
	private String emptyMsg;
	
	
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArrayList<Expense> getExpenses() {
		return expenses;
	}

	public void setExpenses(ArrayList<Expense> expenses) {
		this.expenses = expenses;
	}

	public int getFeedbackCount() {
		return feedbackCount;
	}

	public void setFeedbackCount(int feedbackCount) {
		this.feedbackCount = feedbackCount;
	}

	public String getFeedbackIcon() {
		return feedbackIcon;
	}

	public void setFeedbackIcon(String feedbackIcon) {
		this.feedbackIcon = feedbackIcon;
	}

	public int getCommuneMsgCount() {
		return communeMsgCount;
	}

	public void setCommuneMsgCount(int communeMsgCount) {
		this.communeMsgCount = communeMsgCount;
	}

	public String getEmptyMsg() {
		return emptyMsg;
	}

	public void setEmptyMsg(String emptyMsg) {
		this.emptyMsg = emptyMsg;
	}

	
}
