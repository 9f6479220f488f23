/*
 * Pairs a group id with a new comment name for that group. Both are plain bean properties with no
 * checks on their values.
 */
package com.renredex.cxbx.model;

public class UpdateCommuneCommentName {
	
	private long communeId;
	
	private String commentName;

	public long getCommuneId() {
		return communeId;
	}

	public void setCommuneId(long communeId) {
		this.communeId = communeId;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}
}
