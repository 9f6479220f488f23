/*
 * Pairs one Member with the list of CommuneDetail entries tied to it. Both fields stay null until
 * set.
 */
package com.renredex.cxbx.model;

import java.util.List;

/**
 * 说友全局信息
 * 
 */
public class MemberMeta {
	private List<CommuneDetail> communes;
	private Member member;

	public List<CommuneDetail> getCommunes() {
		return communes;
	}

	public void setCommunes(List<CommuneDetail> communes) {
		this.communes = communes;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

}
