/*
 * Wraps one int top flag; the code assigns no meaning to its values.
 */
package com.renredex.cxbx.model;

/**
 * 用于更新讨论组的置顶标识
 *
 */
public class UpdateTopFlag {

	private int topFlag;
	
	public int getTopFlag() {
		return topFlag;
	}

	public void setTopFlag(int topFlag) {
		this.topFlag = topFlag;
	}
}
