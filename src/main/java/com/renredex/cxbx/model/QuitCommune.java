/*
 * Carries a single int communeId, while UpdateCommuneCommentName holds its group id as a long.
 */
package com.renredex.cxbx.model;

/**
* 描述:  退出讨论组
*/

public class QuitCommune {

	private int communeId;
	
	public int getCommuneId() {
		return communeId;
	}

	public void setCommuneId(int communeId) {
		this.communeId = communeId;
	}
	
}
