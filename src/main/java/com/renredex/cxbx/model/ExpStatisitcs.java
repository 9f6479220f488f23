/*
 * Carries expense statistics: a total amount and three StatisitcsSummary lists grouped by status,
 * category and member. The lists start null until set, and the explicit no-argument constructor
 * keeps default construction available.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

public class ExpStatisitcs {
	
	/**
	 * totalAmount is a String, so it is shown as received, and any arithmetic needs it parsed
	 * first.
	 */
	private String totalAmount;
	private ArrayList<StatisitcsSummary> statusSummary;

	private ArrayList<StatisitcsSummary> categorySummary;
	private ArrayList<StatisitcsSummary> memberSummary;
	
	public ExpStatisitcs() {}
	
	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public ArrayList<StatisitcsSummary> getStatusSummary() {
		return statusSummary;
	}

	public void setStatusSummary(ArrayList<StatisitcsSummary> statusSummary) {
		this.statusSummary = statusSummary;
	}

	public ArrayList<StatisitcsSummary> getCategorySummary() {
		return categorySummary;
	}

	public void setCategorySummary(ArrayList<StatisitcsSummary> categorySummary) {
		this.categorySummary = categorySummary;
	}

	public ArrayList<StatisitcsSummary> getMemberSummary() {
		return memberSummary;
	}

	public void setMemberSummary(ArrayList<StatisitcsSummary> memberSummary) {
		this.memberSummary = memberSummary;
	}

	@Override
	public String toString() {
		// The lists print through their own toString, so an unset list shows as "null".
		return "ExpStatisitcs [totalAmount=" + totalAmount + ", statusSummary="
				+ statusSummary + ", categorySummary=" + categorySummary
				+ ", memberSummary=" + memberSummary + "]";
	}

}
