/*
 * Holds a feedback type code and the commentNames tied to it, and is Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;
import java.util.Arrays;

public class FeedbackSummary implements Serializable{
	private static final long serialVersionUID = 1L;
	private int type;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	private String[] commentNames;

	public String[] getCommentNames() {
		return commentNames;
	}
	public void setCommentNames(String[] commentNames) {
		this.commentNames = commentNames;
	}
	
	
	@Override
	public String toString() {
		// Arrays.toString prints the contents, e.g. type 1 with names a and b gives
		// "FeedbackSummary [type=1, commentNames=[a, b]]", and prints "null" for an unset array.
		return "FeedbackSummary [type=" + type + ", commentNames="
				+ Arrays.toString(commentNames) + "]";
	}

	
}
