/*
 * Holds two lists for a commune index: attentions as Member entries and userCommunes as
 * UserCommune entries. Both start null and are returned as the same references.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

public class CommuneIndexInfo {
	
	private ArrayList<Member> attentions;
	public ArrayList<Member> getAttentions() {
		return attentions;
	}

	public void setAttentions(ArrayList<Member> attentions) {
		this.attentions = attentions;
	}

	private ArrayList<UserCommune> userCommunes;
	
	public ArrayList<UserCommune> getUserCommunes() {
		return userCommunes;
	}

	public void setUserCommunes(ArrayList<UserCommune> userCommunes) {
		this.userCommunes = userCommunes;
	}

}
