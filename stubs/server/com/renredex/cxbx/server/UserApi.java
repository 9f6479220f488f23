/*
 * Routes each account, token, settings and logging path to a handler that reads and changes the
 * shared in-memory Store, and returns UNHANDLED for any other path. A phone login first needs a
 * code from sendVerifyCode; useCode then consumes that code, so each code works once. The first
 * login with a phone or openId creates a User. For a phone user, any invitations stored for that
 * number are passed to CommuneApi.invite. Each login adds a Session whose 16-character token can
 * later be replaced through its longToken.
 */
package com.renredex.cxbx.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Replacement for the app's backend, written for tests and the start: account calls (SMS code,
 * login, WeChat login, profile, phone binding, follows, receivers), tokens, settings, page views
 * and QR codes.
 */
class UserApi extends Api {

    private static final Random RANDOM = new Random();

    UserApi(BackendServer.Call c) {
        super(c);
    }

    @Override
    Object handle(String path) {
        switch (path) {
            case "/user/sendVerifyCode":
                return sendVerifyCode();
            case "/user/login":
                return login();
            case "/user/wxLogin":
                return wxLogin();
            case "/user/logout":
                return logout();
            case "/user/checkVerifyCode":
                return checkVerifyCode();
            case "/user/updateInfo":
                return updateInfo();
            case "/user/bindMobile":
                return bindMobile();
            case "/user/getUserInfo":
                return getUserInfo();
            case "/user/prepare":
                return prepare();
            case "/user/addAttention":
                return attention(true);
            case "/user/removeAttention":
                return attention(false);
            case "/user/getReceivers":
                return receivers();
            case "/user/enableStatusFilter":
                return enableStatusFilter();
            case "/user/updateCommentName":
                return updateCommentName();
            case "/token/refresh":
                return refreshToken();
            case "/getQRCode":
                return qrCode();
            case "/setting/contents":
                return contents();
            case "/setting/qa":
                return qa();
            case "/setting/feedback":
                return feedback();
            case "/pvlog":
                return pvLog();
            default:
                return UNHANDLED;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String validMobile(String mobile) {
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
            throw refuse("461", "请输入正确的手机号码");
        }
        return mobile.trim();
    }

    /** Accepts only the last code sent to this phone, once. */
    private void useCode(String mobile, String code) {
        String sent = s.verifyCodes.get(mobile);
        if (sent == null || !sent.equals(code == null ? null : code.trim())) {
            throw refuse("461", "验证码错误");
        }
        s.verifyCodes.remove(mobile);
    }

    private Store.User newUser() {
        Store.User u = new Store.User();
        u.id = s.next("user");
        u.createTime = System.currentTimeMillis();
        s.users.put(u.id, u);
        return u;
    }

    /** Invitations sent to a phone before it had a user become his pending invitations. */
    private void claimInvites(Store.User u) {
        for (Store.MobileInvite invite : new ArrayList<Store.MobileInvite>(s.mobileInvites)) {
            if (invite.mobile.equals(u.mobile)) {
                s.mobileInvites.remove(invite);
                if (s.commune(invite.communeId) != null) {
                    CommuneApi.invite(s, invite.communeId, u.id, invite.inviterId);
                }
            }
        }
    }

    private Store.Session newSession(Store.User u) {
        Store.Session session = new Store.Session();
        session.userId = u.id;
        session.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        session.longToken = UUID.randomUUID().toString().replace("-", "");
        s.sessions.add(session);
        return session;
    }

    /** UserInfo; isRegister is 1 for a user who was known before this login. */
    private Map<String, Object> userInfo(Store.User u, Store.Session session, boolean known) {
        long lastCommuneId = 0;
        long lastTime = -1;
        for (Store.Expense e : s.expenses.values()) {
            if (e.createUser == u.id && e.communeId > 0 && s.commune(e.communeId) != null && e.createTime > lastTime) {
                lastCommuneId = e.communeId;
                lastTime = e.createTime;
            }
        }
        return obj("id", u.id, "nickName", u.nickName, "icon", url(u.icon), "mobile", u.mobile,
                "token", session.token, "longToken", session.longToken, "isRegister", known ? 1 : 0,
                "showMobileStatusFilter", u.showMobileStatusFilter, "lastCommuneId", lastCommuneId);
    }

    // ------------------------------------------------------------------ handlers

    /** The code goes back as the result (there is no SMS). */
    private Object sendVerifyCode() {
        String mobile = validMobile(q("mobile"));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.verifyCodes.put(mobile, code);
        return code;
    }

    private Object login() {
        String mobile = validMobile(text("mobile"));
        useCode(mobile, text("verifyCode"));
        Store.User u = s.userByMobile(mobile);
        boolean known = u != null;
        if (!known) {
            u = newUser();
            u.mobile = mobile;
            claimInvites(u);
        }
        return userInfo(u, newSession(u), known);
    }

    private Object wxLogin() {
        String openId = text("openId");
        if (isEmpty(openId)) {
            throw refuse("461", "微信授权失败");
        }
        Store.User u = null;
        for (Store.User each : s.users.values()) {
            if (openId.equals(each.openId)) {
                u = each;
            }
        }
        boolean known = u != null;
        if (!known) {
            u = newUser();
            u.openId = openId;
            u.nickName = text("nickName");
        }
        return userInfo(u, newSession(u), known);
    }

    private Object logout() {
        me();
        s.sessions.remove(c.session);
        return null;
    }

    /** Checks a code sent to the caller's own phone (before changing it). */
    private Object checkVerifyCode() {
        Store.User me = me();
        String mobile = validMobile(text("mobile"));
        if (!mobile.equals(me.mobile)) {
            throw refuse("461", "请输入当前绑定的手机号码");
        }
        useCode(mobile, text("verifyCode"));
        return userInfo(me, c.session, true);
    }

    /** nickName and/or icon (an object key); the result is the avatar's URL. */
    private Object updateInfo() {
        Store.User me = me();
        String nickName = text("nickName");
        String icon = text("icon");
        if (nickName != null) {
            if (isEmpty(nickName)) {
                throw refuse("400", "昵称不能为空");
            }
            me.nickName = nickName.trim();
        }
        if (!isEmpty(icon)) {
            me.icon = icon.trim();
        }
        String url = url(me.icon);
        return url == null ? "" : url;
    }

    private Object bindMobile() {
        Store.User me = me();
        String mobile = validMobile(text("mobile"));
        Store.User owner = s.userByMobile(mobile);
        if (owner != null && owner != me) {
            throw refuse("461", "该手机号已绑定其他账号");
        }
        useCode(mobile, text("verifyCode"));
        me.mobile = mobile;
        claimInvites(me);
        return mobile;
    }

    /** UserInformation */
    private Object getUserInfo() {
        Store.User me = me();
        return obj("id", me.id, "nickName", me.nickName, "mobile", me.mobile, "icon", url(me.icon));
    }

    /** UsageProtocol: the agreement page, relative to the API address. */
    private Object prepare() {
        return obj("agreement", s.contents.get("usageAgreement"));
    }

    private Object attention(boolean add) {
        Store.User me = me();
        int memberId = (int) num("attentionId");
        if (s.user(memberId) == null || memberId == me.id) {
            throw refuse("400", "不能关注该用户");
        }
        if (add) {
            me.attentions.add(memberId);
        } else {
            me.attentions.remove(memberId);
        }
        return null;
    }

    /** One Receiver: the commune's members (or the caller alone), no suppliers. */
    private Object receivers() {
        Store.User me = me();
        long communeId = qLong("communeId", 0);
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        if (communeId > 0) {
            Store.Commune co = commune(communeId);
            memberOf(co);
            members = members(co);
        } else {
            members.add(member(0, me.id, 0));
        }
        List<Object> receivers = new ArrayList<Object>();
        receivers.add(obj("members", members, "suppliers", new ArrayList<Object>()));
        return receivers;
    }

    private Object enableStatusFilter() {
        me().showMobileStatusFilter = 1;
        return null;
    }

    /** The caller's own name in a commune. */
    private Object updateCommentName() {
        Store.Commune co = commune(num("communeId"));
        Store.Member m = memberOf(co);
        String name = text("commentName");
        if (isEmpty(name)) {
            throw refuse("400", "名称不能为空");
        }
        m.commentName = name.trim();
        return null;
    }

    /** Swaps the short token of the session that the longToken belongs to. */
    private Object refreshToken() {
        String longToken = text("longToken");
        for (Store.Session session : s.sessions) {
            if (session.longToken.equals(longToken)) {
                session.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                return session.token;
            }
        }
        throw refuse("401", "登录已过期，请重新登录");
    }

    /**
     * The URL of a QR-code image. Its content is the commune's address on the server, with the
     * "communeId" parameter that ScanActivity reads (communeId given; type 2), and
     * "cxbx:user:&lt;id&gt;" for the caller himself.
     */
    private Object qrCode() {
        Store.User me = me();
        long communeId = qLong("communeId", 0);
        if (q("communeId") != null) {
            Store.Commune co = commune(communeId);
            memberOf(co);
            return BackendServer.qrUrl(BackendServer.baseUrl() + "/commune/getInfo?communeId=" + co.id);
        }
        return BackendServer.qrUrl("cxbx:user:" + me.id);
    }

    /** SettingContents */
    private Object contents() {
        me();
        return new LinkedHashMap<String, Object>(s.contents);
    }

    /** QA list */
    private Object qa() {
        me();
        List<Object> list = new ArrayList<Object>();
        for (Store.Qa qa : s.qas) {
            list.add(obj("question", qa.question, "answer", qa.answer));
        }
        return list;
    }

    private Object feedback() {
        Store.User me = me();
        String advice = text("advice");
        if (isEmpty(advice)) {
            throw refuse("400", "请填写您的意见");
        }
        Store.Feedback feedback = new Store.Feedback();
        feedback.userId = me.id;
        feedback.advice = advice;
        feedback.contactInfo = text("contactInfo");
        feedback.time = System.currentTimeMillis();
        s.feedbacks.add(feedback);
        return null;
    }

    /** Page views are logged with the user when the header names one. */
    private Object pvLog() {
        Store.PvLog log = new Store.PvLog();
        log.userId = c.user == null ? 0 : c.user.id;
        log.action = text("action");
        log.time = System.currentTimeMillis();
        s.pvLogs.add(log);
        return null;
    }
}
