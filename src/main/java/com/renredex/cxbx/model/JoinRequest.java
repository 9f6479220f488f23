/*
 * Models one join request linking a member user to a discussion group: the group's name, icon and
 * admin, the review comment, the feedback and the status. xUtils maps it to the JoinRequest table
 * through the @Table and @Column annotations. Jackson skips the attached SlideView when turning it
 * to or from JSON. compareTo sorts requests by processTime with the largest timestamp first, so a
 * sorted list shows the most recently processed request at the top.
 */
package com.renredex.cxbx.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.renredex.cxbx.view.deletelistview.SlideView;

import java.io.Serializable;

@Table(name = "JoinRequest")
public class JoinRequest implements Serializable, Comparable<JoinRequest> {

	/**
	 * Fixed at 1L so the serialized form stays compatible across edits; changing it makes earlier
	 * serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept apart from joinRequestId; toString and compareTo use neither of the two.
	 */
	@Column(column = "id")
	private int id;

	/**
	 * 用户userId
	 */
	@Column(column = "memberUser")
	private String memberUser;

	/**
	 * 讨论组id
	 */
	@Column(column = "communeId")
	private long communeId;

	/**
	 * 该id是用户申请加入 或者 社管邀请说友加入最近的一个请求记录 id（忽略中间的变更请求）
	 */
	@Column(column = "joinRequestId")
	private int joinRequestId;

	/**
	 * type为0 则为 社管提交的审核记录，type为1则为用户type提交的审核记录
	 */
	@Column(column = "type")
	private int type;

	/**
	 * 创建时间（申请时的时间戳）
	 */
	@Column(column = "createTime")
	private String createTime;

	/**
	 * 请求处理的最新时间（时间戳）
	 */
	@Column(column = "processTime")
	private String processTime;
	
	/**
	 * 讨论组名称
	 */
	@Column(column = "communeName")
	private String communeName;
	/**
	 * 讨论组管理员
	 */
	@Column(column = "communeAdmin")
	private long communeAdmin;
	/**
	 * 讨论组管理员名称
	 */
	@Column(column = "communeAdminName")
	private String communeAdminName;

	/**
	 * 审核意见
	 */
	@Column(column = "comment")
	private String comment;
	
	/**
	 * 意见反馈
	 */
	@Column(column = "feedback")
	private String feedback;

	/**
	 * 讨论组图标文件名
	 */
	@Column(column = "communeIcon")
	private String communeIcon;

	/**
	 * 昵称
	 */
	@Column(column = "nickName")
	private String nickName;
	
	/**
	 * 讨论组申请头像
	 */
	@Column(column = "icon")
	private String icon;

	/**
	 * 审核状态 0-已拒绝 1-待审核 (type 为0时，不考虑该值) 2-审核通过 3-已过期 4-用户取消
	 */
	@Column(column = "status")
	private int status;
	
	/**
     * 属于哪个用户
     */

    @Column(column = "belongTo")
    private Long belongTo;
	
	@JsonIgnore
	private SlideView slideView;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setJoinRequestId(int joinRequestId) {
		this.joinRequestId = joinRequestId;
	}

	public int getJoinRequestId() {
		return joinRequestId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCommuneIcon() {
		return communeIcon;
	}

	public void setCommuneIcon(String communeIcon) {
		this.communeIcon = communeIcon;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getCommuneAdmin() {
		return communeAdmin;
	}

	public void setCommuneAdmin(long communeAdmin) {
		this.communeAdmin = communeAdmin;
	}

	public String getCommuneAdminName() {
		return communeAdminName;
	}

	public void setCommuneAdminName(String communeAdminName) {
		this.communeAdminName = communeAdminName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMemberUser() {
		return memberUser;
	}

	public void setMemberUser(String memberUser) {
		this.memberUser = memberUser;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getProcessTime() {
		return processTime;
	}

	/**
	 * The value is stored as processTime, which drives ordering in compareTo.
	 */
	public void setProcessTime(String processTime) {
		this.processTime = processTime;
	}

	
	
	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public void setBelongTo(Long belongTo)
    {
        this.belongTo = belongTo;
    }

    public Long getBelongTo()
    {
        return belongTo;
    }
    
	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	/**
	 * Leaves out id, joinRequestId and belongTo, and prints slideView through that object's own
	 * toString.
	 */
	@Override
	public String toString() {
		return "JoinRequest [icon=" + icon + ", createTime=" + createTime + ", communeIcon=" + communeIcon + ", status=" + status + ", communeName=" + communeName + ", type=" + type + ", communeAdmin=" + communeAdmin + ", communeAdminName="
				+ communeAdminName + ", feedback=" + feedback + ", memberUser=" + memberUser + ", nickName=" + nickName + ", communeId=" + communeId + ", comment=" + comment + ", processTime=" + processTime + ", slideView=" + slideView
				+ "]";
	}

	/**
	 * Orders by processTime, largest first. Example: this "200" against o "100" gives -1, so this
	 * sorts ahead; equal values give 0. When either side is null, or either string does not parse
	 * as a long, the result is 0, so the pair counts as equal.
	 */
	@Override
	public int compareTo(JoinRequest o) {
		int flag = 0;
		// Both times must be present before any parsing; a null on either side skips to returning
		// the initial 0.
		if (this.getProcessTime() != null && o.getProcessTime() != null) {
			try {
				// Parsing as long matters: "100" sorts ahead of "99" here, while a descending
				// string comparison would put "99" first.
				if ((Long.parseLong(this.getProcessTime()) > Long.parseLong(o.getProcessTime()))) {
					flag = -1;
				}else if((Long.parseLong(this.getProcessTime()) == Long.parseLong(o.getProcessTime()))) {
					flag = 0;
				} else if(Long.parseLong(this.getProcessTime()) < Long.parseLong(o.getProcessTime())) {
					flag = 1;
				}
			} catch (NumberFormatException e) {
				// A non-numeric time is only printed. flag keeps its initial 0 and no exception
				// reaches the sorting caller.
				e.printStackTrace();
			}
		}
		return flag;
	}
}
