/*
 * Bundles one Expense with feedbackSummary and feedbackHistory lists. Expense has lists of the
 * same types, but these are separate fields, and nothing here keeps them in step with the ones
 * inside expense.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

public class ExpenseDetail {

	private ArrayList<FeedbackSummary> feedbackSummary;

	public ArrayList<FeedbackSummary> getFeedbackSummary() {
		return feedbackSummary;
	}

	public void setFeedbackSummary(ArrayList<FeedbackSummary> feedbackSummary) {
		this.feedbackSummary = feedbackSummary;
	}
	
	private ArrayList<FeedbackHistory> feedbackHistory;
	
	public ArrayList<FeedbackHistory> getFeedbackHistory() {
		return feedbackHistory;
	}

	public void setFeedbackHistory(ArrayList<FeedbackHistory> feedbackHistory) {
		this.feedbackHistory = feedbackHistory;
	}

	private Expense expense;
	
	public Expense getExpense() {
		return expense;
	}

	public void setExpense(Expense expense) {
		this.expense = expense;
	}
	
	
}
