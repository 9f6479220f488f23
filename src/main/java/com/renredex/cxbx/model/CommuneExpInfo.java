/*
 * Groups a notice text, a feedback count, a page count and a list of CommuneExpense entries.
 * CommuneExpense carries its own pageCount and feedbackCount, and nothing here keeps the two
 * levels equal.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

public class CommuneExpInfo {
	private String notice;
	private int feedbackCount;
	private ArrayList<CommuneExpense> expenses;
	private int pageCount;
	
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public int getFeedbackCount() {
		return feedbackCount;
	}
	public void setFeedbackCount(int feedbackCount) {
		this.feedbackCount = feedbackCount;
	}
	public ArrayList<CommuneExpense> getExpenses() {
		return expenses;
	}
	public void setExpenses(ArrayList<CommuneExpense> expenses) {
		this.expenses = expenses;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
}
