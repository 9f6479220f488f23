/*
 * Full state of a discussion group: its identity and notice, the current user's name and settings
 * in it, permission flags, a pending join-request count, and lists of followed members, members,
 * categories and projects. Every member is a plain field with a getter and setter. Nothing checks
 * the int flags, so whatever value is supplied is kept. Being Serializable, the whole object,
 * lists included, can be written with Java serialization.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 讨论组详情
 * @see /commune/detail
 * The *Update flags are the current user's rights in the commune: 1 allowed.
 */
public class CommuneDetail implements Serializable {

    /**
     * Fixed at 1 so instances written earlier can still be read after the class is rebuilt, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String icon;

    /**
     * 当前用户在讨论组里的备注名
     */
    private String commentName;

    private String notice;

    /**
     * 1 when the notice changed since the user last saw it
     */
    private int noticeUpdated;

    /**
     * 0 通知, 1 免打扰
     */
    private int msgNotifyMode;

    /**
     * This flag and the next four are the user's rights, with 1 meaning allowed. They are
     * independent ints, so one right does not imply another.
     */
    private int projectUpdate;

    private int memberUpdate;

    /**
     * The right to edit the notice. It is not the same as noticeUpdated, which marks an unseen
     * change.
     */
    private int noticeUpdate;

    private int nameUpdate;

    private int adminUpdate;

    /**
     * 待处理的加入请求数
     */
    private int joinMsgCount;

    /**
     * Java serialization of this object also writes these lists, so every element in them must be
     * Serializable, as Category is.
     */
    private ArrayList<Member> attentions;

    private ArrayList<Member> members;

    private ArrayList<Category> categories;

    private ArrayList<Project> projects;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getNoticeUpdated() {
        return noticeUpdated;
    }

    public void setNoticeUpdated(int noticeUpdated) {
        this.noticeUpdated = noticeUpdated;
    }

    public int getMsgNotifyMode() {
        return msgNotifyMode;
    }

    public void setMsgNotifyMode(int msgNotifyMode) {
        this.msgNotifyMode = msgNotifyMode;
    }

    public int getProjectUpdate() {
        return projectUpdate;
    }

    public void setProjectUpdate(int projectUpdate) {
        this.projectUpdate = projectUpdate;
    }

    public int getMemberUpdate() {
        return memberUpdate;
    }

    public void setMemberUpdate(int memberUpdate) {
        this.memberUpdate = memberUpdate;
    }

    public int getNoticeUpdate() {
        return noticeUpdate;
    }

    public void setNoticeUpdate(int noticeUpdate) {
        this.noticeUpdate = noticeUpdate;
    }

    public int getNameUpdate() {
        return nameUpdate;
    }

    public void setNameUpdate(int nameUpdate) {
        this.nameUpdate = nameUpdate;
    }

    public int getAdminUpdate() {
        return adminUpdate;
    }

    public void setAdminUpdate(int adminUpdate) {
        this.adminUpdate = adminUpdate;
    }

    /**
     * Only a count; the requests themselves are not held here.
     */
    public int getJoinMsgCount() {
        return joinMsgCount;
    }

    public void setJoinMsgCount(int joinMsgCount) {
        this.joinMsgCount = joinMsgCount;
    }

    public ArrayList<Member> getAttentions() {
        return attentions;
    }

    public void setAttentions(ArrayList<Member> attentions) {
        this.attentions = attentions;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Project> getProjects() {
        return projects;
    }

    public void setProjects(ArrayList<Project> projects) {
        this.projects = projects;
    }
}
