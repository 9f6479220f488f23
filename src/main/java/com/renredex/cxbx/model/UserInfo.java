/*
 * Persisted login profile kept through xUtils in the UserInfo table, extending BaseModel.
 * ChengXieService.getLoginInfo treats the first row as the current login. refreshToken replaces
 * the short token on that row and saves it, and leaves the long token as it was. Expiry is kept as
 * a String even though its comment describes a millisecond count.
 */
package com.renredex.cxbx.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.torviro.mobile.core.models.BaseModel;

import java.io.Serializable;

/**
* 描述: 用户基本信息
*/
@Table(name = "UserInfo")
public class UserInfo extends BaseModel implements Serializable {

	/**
	 * Fixed at 1L so stored serialized instances stay readable after the class is edited.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 昵称
	 */
	@Column(column = "nickName")
	private String nickName;
	
	/**
	 * 头像
	 */
	@Column(column = "icon")
	private String icon;
	
	/**
	 * 登陆短令牌
	 */
	@Column(column = "token")
	private String token;
	
	/**
	 * 登陆长令牌
	 */
	@Column(column = "longToken")
	private String longToken;
	
	/**
	 * 到期时间（unix long, 单位为毫秒）
	 */
	@Column(column = "expires_in")
	private String expires_in;
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getToken() {
		return token;
	}

	/**
	 * ChengXieService.refreshToken calls this with the new short token just before saveOrUpdate.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Read by ChengXieService.refreshToken and sent in the RefreshToken body to get a new short
	 * token.
	 */
	public String getLongToken() {
		return longToken;
	}

	public void setLongToken(String longToken) {
		this.longToken = longToken;
	}

	/**
	 * Returned as the raw string; callers must parse it themselves before comparing it with a
	 * millisecond clock.
	 */
	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	@Column(column = "mobile")
    private String mobile;

    @Column(column = "isRegister")
    private int isRegister;


    @Column(column = "showMobileStatusFilter")
    private int showMobileStatusFilter;

    /**
     * A long, matching the long communeId used by JoinRequest.
     */
    @Column(column = "lastCommuneId")
    private long lastCommuneId;


    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public int getShowMobileStatusFilter() {
        return showMobileStatusFilter;
    }

    public void setShowMobileStatusFilter(int showMobileStatusFilter) {
        this.showMobileStatusFilter = showMobileStatusFilter;
    }

    public long getLastCommuneId() {
        return lastCommuneId;
    }

    public void setLastCommuneId(long lastCommuneId) {
        this.lastCommuneId = lastCommuneId;
    }

}
