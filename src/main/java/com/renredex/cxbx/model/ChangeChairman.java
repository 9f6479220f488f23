/*
 * Pairs a chairman id with a quickCode string; the setters store values without checks, and an
 * unset id reads as 0.
 */
package com.renredex.cxbx.model;

public class ChangeChairman {
	private long chairmanId;
	private String quickCode;
	public long getChairmanId() {
		return chairmanId;
	}
	public void setChairmanId(long chairmanId) {
		this.chairmanId = chairmanId;
	}
	public String getQuickCode() {
		return quickCode;
	}
	public void setQuickCode(String quickCode) {
		this.quickCode = quickCode;
	}
	
}
