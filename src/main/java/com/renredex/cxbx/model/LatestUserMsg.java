/*
 * Carries the user's latest pending group invitation records and feedback entries as two separate
 * lists. Either list stays null until its setter is called.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
* 描述: 用户最近待处理的社管邀请记录 和 意见反馈
*/

public class LatestUserMsg {

	private ArrayList<CommuneJoins> communeJoins;
	
	private ArrayList<UserFeedback> feedbacks;

	public ArrayList<CommuneJoins> getCommuneJoins() {
		return communeJoins;
	}

	public void setCommuneJoins(ArrayList<CommuneJoins> communeJoins) {
		this.communeJoins = communeJoins;
	}

	public ArrayList<UserFeedback> getFeedbacks() {
		return feedbacks;
	}

	public void setFeedbacks(ArrayList<UserFeedback> feedbacks) {
		this.feedbacks = feedbacks;
	}
}
