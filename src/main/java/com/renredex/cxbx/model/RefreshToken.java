/*
 * ChengXieService.refreshToken turns this into the JSON body it posts to /token/refresh, filled
 * with the stored long token.
 */
package com.renredex.cxbx.model;

/**
 * 用于刷新用户token
 * @see /token/refresh
 * 
 */
public class RefreshToken {
	private String longToken;

	public String getLongToken() {
		return longToken;
	}

	public void setLongToken(String longToken) {
		this.longToken = longToken;
	}
}
