package com.renredex.cxbx.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the app's backend, written for tests and the start: commune calls - the
 * commune tab, create (also face to face with a four-digit code), search, apply and invite, join
 * requests, members and roles, projects, categories and settings.
 *
 * <p>Roles: 1 chairman, 2 admin, 5 member. The chairman and admins may rename the commune, edit
 * its notice, manage members, join requests, projects and categories; only the chairman sets and
 * removes admins, hands over his role and disbands the commune; he cannot quit ("403").
 */
class CommuneApi extends Api {

    CommuneApi(BackendServer.Call c) {
        super(c);
    }

    @Override
    Object handle(String path) {
        switch (path) {
            case "/commune/index":
                return index();
            case "/commune/create":
                return create();
            case "/commune/f2fCreate":
                return f2fCreate();
            case "/commune/f2fNewMembers":
                return f2fNewMembers();
            case "/commune/f2fJoin":
                return f2fJoin();
            case "/commune/listCandidateMembers":
                return candidates();
            case "/commune/inviteJoin":
                return inviteJoin();
            case "/commune/applyJoin":
                return applyJoin();
            case "/commune/search":
                return search();
            case "/commune/getInfo":
                return info();
            case "/commune/detail":
                return detail();
            case "/commune/getMemberMeta":
                return memberMeta();
            case "/commune/listJoinRequest":
                return joinRequests();
            case "/commune/approveApplyJoin":
                return approveJoin();
            case "/commune/rejectApplyJoin":
                return rejectJoin();
            case "/commune/acceptInviteJoin":
                return acceptInvite();
            case "/commune/rejectInviteJoin":
                return rejectInvite();
            case "/commune/quit":
                return quit();
            case "/commune/disband":
                return disband();
            case "/commune/removeMember":
                return removeMembers();
            case "/commune/setAdmins":
                return setAdmins();
            case "/commune/removeAdmin":
                return removeAdmins();
            case "/commune/changeChairman":
                return changeChairman();
            case "/commune/updateName":
                return updateName();
            case "/commune/updateNotice":
                return updateNotice();
            case "/commune/addComment":
                return addComment();
            case "/commune/updateMsgNotifyMode":
                return updateMsgNotifyMode();
            case "/commune/updateTopFlag":
                return updateTopFlag();
            case "/commune/updateShareMode":
                return updateShareMode();
            case "/commune/updateAccountDay":
                return updateAccountDay();
            case "/commune/setAttentions":
                return setAttentions();
            case "/commune/updateUserName":
                return updateUserName();
            case "/commune/addCategory":
                return addCategory();
            case "/commune/updateCategoryName":
                return updateCategory();
            case "/commune/updateCategoryStatus":
                return updateCategoryStatus();
            case "/commune/updateCategoryOrder":
                return updateCategoryOrder();
            case "/commune/addProject":
                return addProject();
            case "/commune/updateProjectInfo":
                return updateProject();
            case "/commune/updateProjectStatus":
                return updateProjectStatus();
            default:
                return UNHANDLED;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The commune named by the communeId query parameter. */
    private Store.Commune communeParam() {
        return commune(qLong("communeId", -1));
    }

    private static Store.Member join(Store s, Store.Commune co, int userId, int roleId) {
        Store.Member m = s.member(co, userId);
        if (m == null) {
            long now = System.currentTimeMillis();
            m = new Store.Member();
            m.userId = userId;
            m.roleId = roleId;
            m.joinTime = now;
            m.detailSeenTime = now;
            m.msgReadTime = now;
            co.members.add(m);
        }
        return m;
    }

    /** A pending invitation (join request of type 0) of a user, unless he is in or invited. */
    static void invite(Store s, int communeId, int userId, int inviterId) {
        Store.Commune co = s.commune(communeId);
        if (s.member(co, userId) != null || pending(s, communeId, userId, 0) != null) {
            return;
        }
        Store.JoinRequest r = new Store.JoinRequest();
        r.id = s.next("joinRequest");
        r.communeId = communeId;
        r.userId = userId;
        r.type = 0;
        r.adminId = inviterId;
        r.createTime = System.currentTimeMillis();
        s.joinRequests.add(r);
    }

    private static Store.JoinRequest pending(Store s, int communeId, int userId, int type) {
        for (Store.JoinRequest r : s.joinRequests) {
            if (r.communeId == communeId && r.userId == userId && r.type == type && r.status == 0) {
                return r;
            }
        }
        return null;
    }

    private Store.Commune newCommune(String name, int chairmanId) {
        Store.Commune co = new Store.Commune();
        co.id = s.next("commune");
        co.name = name;
        co.createTime = System.currentTimeMillis();
        for (Map.Entry<Integer, String> category : s.expenseCategories.entrySet()) {
            Store.Category cat = new Store.Category();
            cat.id = s.next("category");
            cat.name = category.getValue();
            co.categories.add(cat);
        }
        s.communes.put(co.id, co);
        join(s, co, chairmanId, 1);
        return co;
    }

    /** A 橙蟹秘书 message to one user. */
    private void tell(int userId, Store.Commune co, String message) {
        Store.MemberChange change = new Store.MemberChange();
        change.userId = userId;
        change.communeId = co.id;
        change.message = message;
        Store.Member boss = chairman(co);
        Store.User bossUser = boss == null ? null : s.user(boss.userId);
        change.iconKey = bossUser == null ? null : bossUser.icon;
        change.time = System.currentTimeMillis();
        s.memberChanges.add(change);
    }

    /** Member of the commune named by id; "400" otherwise. */
    private Store.Member memberNamed(Store.Commune co, long userId) {
        Store.Member m = s.member(co, (int) userId);
        if (m == null) {
            throw refuse("400", "该用户不是公社成员");
        }
        return m;
    }

    /** A user as a face-to-face room member. */
    private Map<String, Object> roomMember(int userId) {
        return member(0, userId, 0);
    }

    private String requireText(String field, String message) {
        String value = text(field);
        if (isEmpty(value)) {
            throw refuse("400", message);
        }
        return value.trim();
    }

    /** A project of a commune that the caller manages. */
    private Store.Project project(long id) {
        for (Store.Commune co : s.communes.values()) {
            for (Store.Project p : co.projects) {
                if (p.id == id) {
                    allowed(co, false);
                    return p;
                }
            }
        }
        throw refuse("400", "项目不存在");
    }

    private Store.Category category(Store.Commune co, long id) {
        for (Store.Category cat : co.categories) {
            if (cat.id == id) {
                return cat;
            }
        }
        throw refuse("400", "类别不存在");
    }

    private Map<String, Object> category(Store.Category cat) {
        return obj("id", cat.id, "name", cat.name, "status", cat.status);
    }

    // ------------------------------------------------------------------ the commune tab, create

    /** CommuneIndexInfo: the members the caller follows and his communes. */
    private Object index() {
        Store.User me = me();
        List<Object> attentions = new ArrayList<Object>();
        for (int userId : me.attentions) {
            attentions.add(member(0, userId, 0));
        }
        List<Object> communes = new ArrayList<Object>();
        for (Store.Commune co : communesOf(me.id)) {
            Store.Member m = s.member(co, me.id);
            communes.add(obj("id", (long) co.id, "name", co.name, "icon", communeIcon(co),
                    "feedbackCount", unread(co, m).size(), "roleId", m.roleId, "topFlag", m.topFlag));
        }
        return obj("attentions", attentions, "userCommunes", communes);
    }

    /** CreateCommune {name, memberIds, memberMobiles}: the caller is chairman; result the new id. */
    private Object create() {
        Store.User me = me();
        Store.Commune co = newCommune(requireText("name", "公社名称不能为空"), me.id);
        for (JsonNode id : c.body.path("memberIds")) {
            if (s.user(id.asInt()) != null) {
                join(s, co, id.asInt(), 5);
            }
        }
        for (JsonNode mobile : c.body.path("memberMobiles")) {
            Store.User u = s.userByMobile(mobile.asText());
            if (u != null) {
                join(s, co, u.id, 5);
            } else {
                Store.MobileInvite invite = new Store.MobileInvite();
                invite.communeId = co.id;
                invite.mobile = mobile.asText();
                invite.inviterId = me.id;
                s.mobileInvites.add(invite);
            }
        }
        return (long) co.id;
    }

    /** Enters the room of a four-digit code; the result is everybody in it. */
    private Object f2fCreate() {
        Store.User me = me();
        String code = text("quickCode");
        if (code == null || !code.matches("\\d{4}")) {
            throw refuse("400", "请输入四位数字");
        }
        Store.Room room = s.rooms.get(code);
        if (room == null) {
            room = new Store.Room();
            room.quickCode = code;
            s.rooms.put(code, room);
        }
        if (!room.userIds.contains(me.id)) {
            room.userIds.add(me.id);
        }
        List<Object> list = new ArrayList<Object>();
        for (int userId : room.userIds) {
            list.add(roomMember(userId));
        }
        return list;
    }

    /** Room members that are not in curMemberIds ("1,2,3"). */
    private Object f2fNewMembers() {
        me();
        Store.Room room = s.rooms.get(q("quickCode"));
        if (room == null) {
            throw refuse("400", "面对面建群已失效");
        }
        Set<String> known = new HashSet<String>();
        if (q("curMemberIds") != null) {
            for (String id : q("curMemberIds").split(",")) {
                known.add(id.trim());
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (int userId : room.userIds) {
            if (!known.contains(String.valueOf(userId))) {
                list.add(roomMember(userId));
            }
        }
        return list;
    }

    /**
     * Makes the room a commune (the first to enter is its chairman) or joins the one it became;
     * F2fJoinResponse {id, chairman: 1 when the caller is the chairman}.
     */
    private Object f2fJoin() {
        Store.User me = me();
        Store.Room room = s.rooms.get(text("quickCode"));
        if (room == null || !room.userIds.contains(me.id)) {
            throw refuse("400", "面对面建群已失效");
        }
        Store.Commune co = s.commune(room.communeId);
        if (co == null) {
            co = newCommune("面对面" + room.quickCode, room.userIds.get(0));
            room.communeId = co.id;
        }
        Store.Member boss = chairman(co);
        for (int userId : room.userIds) {
            if (s.member(co, userId) == null) {
                join(s, co, userId, 5);
                Store.JoinRequest r = new Store.JoinRequest();
                r.id = s.next("joinRequest");
                r.communeId = co.id;
                r.userId = userId;
                r.type = 2;
                r.status = 1;
                r.adminId = boss == null ? 0 : boss.userId;
                r.createTime = System.currentTimeMillis();
                r.processTime = r.createTime;
                s.joinRequests.add(r);
            }
        }
        return obj("id", (long) co.id, "chairman", boss != null && boss.userId == me.id ? 1 : 0);
    }

    /** CandidateMember for a list of phones: members (who have a user) and users (phones without one). */
    private Object candidates() {
        Store.User me = me();
        List<Object> members = new ArrayList<Object>();
        List<Object> others = new ArrayList<Object>();
        for (JsonNode mobile : c.body) {
            Store.User u = s.userByMobile(mobile.asText());
            if (u == null) {
                others.add(obj("mobile", mobile.asText(), "nickName", mobile.asText()));
            } else if (u != me) {
                members.add(member(0, u.id, 0));
            }
        }
        return obj("members", members, "users", others);
    }

    // ------------------------------------------------------------------ joining

    /** AddMember {memberIds, mobiles}: invitations, also for phones that have no user yet. */
    private Object inviteJoin() {
        Store.Commune co = communeParam();
        Store.User me = me();
        allowed(co, false);
        for (JsonNode id : c.body.path("memberIds")) {
            if (s.user(id.asInt()) != null) {
                invite(s, co.id, id.asInt(), me.id);
            }
        }
        for (JsonNode mobile : c.body.path("mobiles")) {
            Store.User u = s.userByMobile(mobile.asText());
            if (u != null) {
                invite(s, co.id, u.id, me.id);
            } else {
                Store.MobileInvite invite = new Store.MobileInvite();
                invite.communeId = co.id;
                invite.mobile = mobile.asText();
                invite.inviterId = me.id;
                s.mobileInvites.add(invite);
            }
        }
        return null;
    }

    private Object applyJoin() {
        Store.User me = me();
        Store.Commune co = communeParam();
        if (s.member(co, me.id) != null) {
            throw refuse("400", "你已经是该公社成员");
        }
        if (pending(s, co.id, me.id, 1) != null) {
            throw refuse("400", "已经申请过了，请等待审核");
        }
        Store.JoinRequest r = new Store.JoinRequest();
        r.id = s.next("joinRequest");
        r.communeId = co.id;
        r.userId = me.id;
        r.type = 1;
        r.createTime = System.currentTimeMillis();
        s.joinRequests.add(r);
        return null;
    }

    /** CommuneDetail rows whose name holds the key (or whose id is the key). */
    private Object search() {
        me();
        String key = q("key") == null ? "" : q("key").trim();
        List<Object> list = new ArrayList<Object>();
        if (key.length() > 0) {
            for (Store.Commune co : s.communes.values()) {
                if (co.name.contains(key) || String.valueOf(co.id).equals(key)) {
                    list.add(obj("id", co.id, "name", co.name, "icon", communeIcon(co), "memberCount", co.members.size()));
                }
            }
        }
        return list;
    }

    /** CommuneInfo, for anybody who scanned its code. */
    private Object info() {
        me();
        Store.Commune co = communeParam();
        return obj("id", (long) co.id, "name", co.name, "icon", communeIcon(co), "memberCount", co.members.size());
    }

    /** JoinRequest rows (applications and face-to-face joins), newest first. */
    private Object joinRequests() {
        Store.Commune co = communeParam();
        memberOf(co);
        List<Object> list = new ArrayList<Object>();
        for (Store.JoinRequest r : s.joinRequests) {
            if (r.communeId != co.id || r.type == 0 || r.status == 2) {
                continue;
            }
            Store.User u = s.user(r.userId);
            long time = r.status == 1 ? r.processTime : r.createTime;
            list.add(0, obj("id", r.id, "memberUser", String.valueOf(r.userId), "communeId", (long) co.id,
                    "type", r.type, "status", r.status, "createTime", String.valueOf(r.createTime),
                    "processTime", String.valueOf(time), "communeName", co.name, "communeIcon", communeIcon(co),
                    "communeAdmin", (long) r.adminId, "communeAdminName", r.adminId > 0 ? name(co.id, r.adminId) : "",
                    "comment", r.comment, "feedback", r.feedback,
                    "nickName", u == null ? "" : name(0, u.id), "icon", icon(r.userId)));
        }
        return list;
    }

    /** UpdateReceiver {id}: approves a pending application. */
    private Object approveJoin() {
        Store.JoinRequest r = null;
        for (Store.JoinRequest each : s.joinRequests) {
            if (each.id == num("id") && each.type == 1 && each.status == 0) {
                r = each;
            }
        }
        if (r == null) {
            throw refuse("400", "申请不存在或已处理");
        }
        Store.Commune co = commune(r.communeId);
        allowed(co, false);
        r.status = 1;
        r.adminId = me().id;
        r.processTime = System.currentTimeMillis();
        join(s, co, r.userId, 5);
        return null;
    }

    /** RejectJoin {id, comment}: id names the application (or else the applicant). */
    private Object rejectJoin() {
        Store.User me = me();
        Store.JoinRequest r = null;
        for (Store.JoinRequest each : s.joinRequests) {
            if (each.type == 1 && each.status == 0 && (each.id == num("id") || (r == null && each.userId == num("id")))) {
                r = each;
            }
        }
        if (r == null || !manages(s.member(s.commune(r.communeId), me.id))) {
            throw refuse("403", "没有权限");
        }
        r.status = 2;
        r.adminId = me.id;
        r.feedback = text("comment");
        r.processTime = System.currentTimeMillis();
        return null;
    }

    /** UpdateReceiver {id}: the caller accepts an invitation (join request id). */
    private Object acceptInvite() {
        Store.User me = me();
        for (Store.JoinRequest r : s.joinRequests) {
            if (r.id == num("id") && r.type == 0 && r.status == 0 && r.userId == me.id) {
                r.status = 1;
                r.processTime = System.currentTimeMillis();
                join(s, commune(r.communeId), me.id, 5);
                return null;
            }
        }
        throw refuse("400", "邀请不存在或已处理");
    }

    /** RejectJoin {id: communeId, comment}: the caller declines that commune's invitation ("403" if none). */
    private Object rejectInvite() {
        Store.JoinRequest r = pending(s, (int) num("id"), me().id, 0);
        if (r == null) {
            throw refuse("403", "没有收到该公社的邀请");
        }
        r.status = 2;
        r.feedback = text("comment");
        r.processTime = System.currentTimeMillis();
        return null;
    }

    // ------------------------------------------------------------------ the commune page

    /** CommuneDetail for the commune info page; reading it marks the notice seen. */
    private Object detail() {
        Store.User me = me();
        Store.Commune co = communeParam();
        Store.Member m = memberOf(co);
        List<Object> attentions = new ArrayList<Object>();
        for (Store.Member each : co.members) {
            if (me.attentions.contains(each.userId)) {
                attentions.add(member(co.id, each.userId, each.roleId));
            }
        }
        List<Object> projects = new ArrayList<Object>();
        for (Store.Project p : co.projects) {
            projects.add(project(p));
        }
        List<Object> categories = new ArrayList<Object>();
        for (Store.Category cat : co.categories) {
            categories.add(category(cat));
        }
        int waiting = 0;
        for (Store.JoinRequest r : s.joinRequests) {
            waiting += r.communeId == co.id && r.type == 1 && r.status == 0 ? 1 : 0;
        }
        int manage = manages(m) ? 1 : 0;
        Map<String, Object> detail = obj("id", co.id, "name", co.name, "icon", communeIcon(co),
                "commentName", name(co.id, me.id), "notice", co.notice,
                "noticeUpdated", co.noticeTime > m.detailSeenTime ? 1 : 0, "msgNotifyMode", m.msgNotifyMode,
                "topFlag", m.topFlag, "shareMode", co.shareMode, "accountDay", co.accountDay,
                "members", members(co), "attentions", attentions, "projects", projects, "categories", categories,
                "projectUpdate", manage, "memberUpdate", manage, "noticeUpdate", manage, "nameUpdate", manage,
                "adminUpdate", m.roleId == 1 ? 1 : 0, "joinMsgCount", manage == 1 ? waiting : 0);
        m.detailSeenTime = System.currentTimeMillis();
        return detail;
    }

    /** MemberMeta: a member and the communes he shares with the caller (his name in each). */
    private Object memberMeta() {
        Store.User me = me();
        int memberId = (int) qLong("memberId", -1);
        Store.User u = s.user(memberId);
        if (u == null) {
            throw refuse("400", "用户不存在");
        }
        List<Object> communes = new ArrayList<Object>();
        for (Store.Commune co : communesOf(memberId)) {
            if (s.member(co, me.id) != null) {
                Store.Member m = s.member(co, memberId);
                communes.add(obj("id", co.id, "name", co.name, "icon", communeIcon(co),
                        "commentName", m.commentName == null ? "" : m.commentName));
            }
        }
        return obj("communes", communes, "member", member(0, memberId, 0));
    }

    /** QuitCommune {communeId}; the chairman must hand over first ("403"). */
    private Object quit() {
        Store.Commune co = commune(num("communeId"));
        Store.Member m = memberOf(co);
        if (m.roleId == 1) {
            throw refuse("403", "请先转让社长再退出");
        }
        co.members.remove(m);
        return null;
    }

    private Object disband() {
        Store.Commune co = commune(num("communeId"));
        Store.Member boss = allowed(co, true);
        for (Store.Member m : co.members) {
            if (m != boss) {
                tell(m.userId, co, "公社「" + co.name + "」已解散");
            }
        }
        s.communes.remove(co.id);
        return null;
    }

    /** Body [ids]; admins may remove plain members, the chairman anybody but himself. */
    private Object removeMembers() {
        Store.Commune co = communeParam();
        Store.Member me = allowed(co, false);
        List<Store.Member> gone = new ArrayList<Store.Member>();
        for (int id : idList()) {
            Store.Member m = memberNamed(co, id);
            if (m == me || m.roleId == 1 || (m.roleId == 2 && me.roleId != 1)) {
                throw refuse("403", "没有权限");
            }
            gone.add(m);
        }
        for (Store.Member m : gone) {
            co.members.remove(m);
            tell(m.userId, co, "你已被移出公社「" + co.name + "」");
        }
        return null;
    }

    /** Body [ids]: exactly these members are the admins now. */
    private Object setAdmins() {
        Store.Commune co = communeParam();
        allowed(co, true);
        List<Integer> ids = idList();
        for (int id : ids) {
            if (memberNamed(co, id).roleId == 1) {
                throw refuse("400", "社长不能设为管理员");
            }
        }
        for (Store.Member m : co.members) {
            if (m.roleId == 5 && ids.contains(m.userId)) {
                m.roleId = 2;
                tell(m.userId, co, "你已成为公社「" + co.name + "」的管理员");
            } else if (m.roleId == 2 && !ids.contains(m.userId)) {
                m.roleId = 5;
                tell(m.userId, co, "你已不再是公社「" + co.name + "」的管理员");
            }
        }
        return null;
    }

    private Object removeAdmins() {
        Store.Commune co = communeParam();
        allowed(co, true);
        for (int id : idList()) {
            Store.Member m = memberNamed(co, id);
            if (m.roleId == 2) {
                m.roleId = 5;
                tell(m.userId, co, "你已不再是公社「" + co.name + "」的管理员");
            }
        }
        return null;
    }

    /** ChangeChairman {chairmanId}: the caller becomes a plain member. */
    private Object changeChairman() {
        Store.Commune co = communeParam();
        Store.Member me = allowed(co, true);
        Store.Member next = memberNamed(co, num("chairmanId"));
        if (next != me) {
            me.roleId = 5;
            next.roleId = 1;
            tell(next.userId, co, "你已成为公社「" + co.name + "」的社长");
        }
        return null;
    }

    private Object updateName() {
        Store.Commune co = communeParam();
        allowed(co, false);
        co.name = requireText("name", "公社名称不能为空");
        return null;
    }

    private Object updateNotice() {
        Store.Commune co = communeParam();
        allowed(co, false);
        co.notice = text("notice") == null ? "" : text("notice");
        co.noticeTime = System.currentTimeMillis();
        return null;
    }

    /** Form field comment (社长吐槽); the result is the comment kept. */
    private Object addComment() {
        Store.Commune co = communeParam();
        allowed(co, false);
        String comment = requireText("comment", "内容不能为空");
        co.comments.add(comment);
        return comment;
    }

    private Object updateMsgNotifyMode() {
        Store.Member m = memberOf(communeParam());
        m.msgNotifyMode = (int) num("msgNotifyMode");
        return obj("msgNotifyMode", m.msgNotifyMode);
    }

    private Object updateTopFlag() {
        Store.Member m = memberOf(communeParam());
        m.topFlag = (int) num("topFlag");
        return obj("topFlag", m.topFlag);
    }

    /** Form field shareMode. */
    private Object updateShareMode() {
        Store.Commune co = communeParam();
        allowed(co, false);
        co.shareMode = (int) num("shareMode");
        return String.valueOf(co.shareMode);
    }

    /** Form field accountDay (关账日). */
    private Object updateAccountDay() {
        Store.Commune co = communeParam();
        allowed(co, false);
        co.accountDay = requireText("accountDay", "请选择关账日");
        return co.accountDay;
    }

    /** Body [ids]: of this commune's members the caller follows exactly these. */
    private Object setAttentions() {
        Store.User me = me();
        Store.Commune co = communeParam();
        memberOf(co);
        List<Integer> ids = idList();
        for (Store.Member m : co.members) {
            if (ids.contains(m.userId) && m.userId != me.id) {
                me.attentions.add(m.userId);
            } else {
                me.attentions.remove(m.userId);
            }
        }
        return null;
    }

    /** UpdateUserCommentName {memberId, commentName}: another member's name in the commune. */
    private Object updateUserName() {
        Store.Commune co = communeParam();
        allowed(co, false);
        memberNamed(co, num("memberId")).commentName = requireText("commentName", "名称不能为空");
        return null;
    }

    // ------------------------------------------------------------------ categories, projects

    /** AddCategory {name}; the result is the new id. */
    private Object addCategory() {
        Store.Commune co = communeParam();
        allowed(co, false);
        String name = requireText("name", "类别名称不能为空");
        for (Store.Category cat : co.categories) {
            if (cat.name.equalsIgnoreCase(name)) {
                throw refuse("400", "类别已存在");
            }
        }
        Store.Category cat = new Store.Category();
        cat.id = s.next("category");
        cat.name = name;
        co.categories.add(cat);
        return String.valueOf(cat.id);
    }

    /** UpdateCategory {id, name}; the result is the Category. */
    private Object updateCategory() {
        for (Store.Commune co : s.communes.values()) {
            for (Store.Category cat : co.categories) {
                if (cat.id == num("id")) {
                    allowed(co, false);
                    cat.name = requireText("name", "类别名称不能为空");
                    return category(cat);
                }
            }
        }
        throw refuse("400", "类别不存在");
    }

    /** UpdateStatus {id, status}. */
    private Object updateCategoryStatus() {
        Store.Commune co = communeParam();
        allowed(co, false);
        category(co, num("id")).status = (int) num("status");
        return null;
    }

    /** Body [ids] in the new order; categories not named keep their order after them. */
    private Object updateCategoryOrder() {
        Store.Commune co = communeParam();
        allowed(co, false);
        List<Store.Category> ordered = new ArrayList<Store.Category>();
        for (int id : idList()) {
            Store.Category cat = category(co, id);
            if (!ordered.contains(cat)) {
                ordered.add(cat);
            }
        }
        for (Store.Category cat : co.categories) {
            if (!ordered.contains(cat)) {
                ordered.add(cat);
            }
        }
        co.categories = ordered;
        return null;
    }

    /** AddProject {name, desc}: a new open project; the result is its id. */
    private Object addProject() {
        Store.Commune co = communeParam();
        allowed(co, false);
        String name = requireText("name", "项目名称不能为空");
        for (Store.Project p : co.projects) {
            if (p.name.equalsIgnoreCase(name)) {
                throw refuse("400", "项目已存在");
            }
        }
        Store.Project p = new Store.Project();
        p.id = s.next("project");
        p.name = name;
        p.desc = text("desc");
        co.projects.add(p);
        return String.valueOf(p.id);
    }

    /** UpdateProjectInfo {id, name, desc}; the result is the Project. */
    private Object updateProject() {
        Store.Project p = project(num("id"));
        p.name = requireText("name", "项目名称不能为空");
        p.desc = text("desc");
        return project(p);
    }

    /** UpdateStatus {id, status}: 1 open, 0 closed. */
    private Object updateProjectStatus() {
        project(num("id")).status = (int) num("status");
        return null;
    }
}
