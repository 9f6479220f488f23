/*
 * Describes one commune entry with its id, name, icon, admin name and processTime. Fields sit
 * between their accessors but act as a plain bean, and values come back exactly as set.
 */
package com.renredex.cxbx.model;

public class CommuneJoins {
	private long communeId;
	private String communeName;
	private String icon;
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * processTime is a plain long; nothing here converts or checks it.
	 */
	private long processTime;
	public long getCommuneId() {
		return communeId;
	}

	public void setCommuneId(long communeId) {
		this.communeId = communeId;
	}

	public String getCommuneName() {
		return communeName;
	}

	public void setCommuneName(String communeName) {
		this.communeName = communeName;
	}

	public long getProcessTime() {
		return processTime;
	}

	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

	private String communeAdminName;
	public String getCommuneAdminName() {
		return communeAdminName;
	}

	public void setCommuneAdminName(String communeAdminName) {
		this.communeAdminName = communeAdminName;
	}

}
