package com.renredex.cxbx.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's backend, written for tests and the start: what the three handler
 * areas (UserApi, ExpenseApi, CommuneApi) share - reading the request, the caller, lookups that
 * refuse with the app's codes, paging, and the JSON shapes that the app's models parse.
 */
abstract class Api {

    /** returned by handle() for a path that the area does not serve */
    static final Object UNHANDLED = new Object();

    /** A refusal: answered as {"code": code, "message": message, "result": null}. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final BackendServer.Call c;
    final Store s;

    Api(BackendServer.Call c) {
        this.c = c;
        this.s = c.store;
    }

    /** Answers one path, or gives back UNHANDLED. */
    abstract Object handle(String path);

    // ------------------------------------------------------------------ request

    /** The caller, from the `token` header; "401" when it is missing, unknown or expired. */
    Store.User me() {
        if (c.user == null) {
            throw refuse("401", "登录已过期，请重新登录");
        }
        return c.user;
    }

    static Refusal refuse(String code, String message) {
        return new Refusal(code, message);
    }

    String q(String name) {
        return c.query.get(name);
    }

    long qLong(String name, long def) {
        try {
            return Long.parseLong(q(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A field of the JSON (or form) body as text, null when absent. */
    String text(String field) {
        JsonNode n = c.body.get(field);
        return n == null || n.isNull() ? null : n.asText();
    }

    long num(String field) {
        JsonNode n = c.body.get(field);
        return n == null ? 0 : n.asLong();
    }

    /** The body as a bare JSON array of ids. */
    List<Integer> idList() {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonNode n : c.body) {
            ids.add(n.asInt());
        }
        return ids;
    }

    static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    // ------------------------------------------------------------------ lookups

    Store.Commune commune(long id) {
        Store.Commune co = s.commune((int) id);
        if (co == null) {
            throw refuse("400", "公社不存在");
        }
        return co;
    }

    /** The caller's membership; "403" for an outsider. */
    Store.Member memberOf(Store.Commune co) {
        Store.Member m = s.member(co, me().id);
        if (m == null) {
            throw refuse("403", "你不是该公社成员");
        }
        return m;
    }

    /** Chairman (1) and admins (2) manage name, notice, members and projects. */
    static boolean manages(Store.Member m) {
        return m != null && (m.roleId == 1 || m.roleId == 2);
    }

    /** The caller's membership if he manages the commune (or is its chairman); else "403". */
    Store.Member allowed(Store.Commune co, boolean chairmanOnly) {
        Store.Member m = memberOf(co);
        if (chairmanOnly ? m.roleId != 1 : !manages(m)) {
            throw refuse("403", "没有权限");
        }
        return m;
    }

    Store.Expense expense(long id) {
        Store.Expense e = s.expenses.get((int) id);
        if (e == null) {
            throw refuse("400", "账单不存在");
        }
        return e;
    }

    /** Own expenses, and submitted ones of a commune that the user is in. */
    boolean canSee(Store.Expense e, Store.User u) {
        return e.createUser == u.id || (e.status != 0 && s.member(s.commune(e.communeId), u.id) != null);
    }

    /** The communes of a user, pinned (topFlag) first, then the newest membership first. */
    List<Store.Commune> communesOf(final int userId) {
        List<Store.Commune> list = new ArrayList<Store.Commune>();
        for (Store.Commune co : s.communes.values()) {
            if (s.member(co, userId) != null) {
                list.add(co);
            }
        }
        Collections.sort(list, new Comparator<Store.Commune>() {
            @Override
            public int compare(Store.Commune a, Store.Commune b) {
                Store.Member ma = s.member(a, userId);
                Store.Member mb = s.member(b, userId);
                if (ma.topFlag != mb.topFlag) {
                    return mb.topFlag - ma.topFlag;
                }
                return Long.compare(mb.joinTime, ma.joinTime) != 0 ? Long.compare(mb.joinTime, ma.joinTime) : b.id - a.id;
            }
        });
        return list;
    }

    Store.Member chairman(Store.Commune co) {
        for (Store.Member m : co.members) {
            if (m.roleId == 1) {
                return m;
            }
        }
        return null;
    }

    /** How a user is called in a commune: his name there, else his nickname, else his phone. */
    String name(int communeId, int userId) {
        Store.Member m = s.member(s.commune(communeId), userId);
        if (m != null && !isEmpty(m.commentName)) {
            return m.commentName;
        }
        Store.User u = s.user(userId);
        if (u == null) {
            return "";
        }
        return !isEmpty(u.nickName) ? u.nickName : (u.mobile == null ? "" : u.mobile);
    }

    String icon(int userId) {
        Store.User u = s.user(userId);
        return u == null ? null : url(u.icon);
    }

    /** The URL that the OSS replacement gives for an object key (keys that are URLs pass). */
    static String url(String key) {
        if (isEmpty(key)) {
            return null;
        }
        if (key.startsWith("http") || key.startsWith("file:")) {
            return key;
        }
        return ossFile(key).toURI().toString();
    }

    /** The file in which the OSS replacement keeps an object. */
    static File ossFile(String key) {
        String ossRoot = System.getProperty("oss.root", System.getProperty("java.io.tmpdir") + "/oss");
        return new File(new File(ossRoot, bucket()), key);
    }

    /** The URL of an invoice picture: http, as the app expects of a picture already uploaded. */
    static String invoiceUrl(String key) {
        return isEmpty(key) || key.startsWith("http") || key.startsWith("file:") ? url(key) : BackendServer.ossUrl(key);
    }

    /** Constants.ALI_BUCKET_NAME of the app, looked up when first needed. */
    static String bucket() {
        try {
            return (String) Class.forName("com.renredex.cxbx.Constants").getField("ALI_BUCKET_NAME").get(null);
        } catch (Exception e) {
            throw new IllegalStateException("com.renredex.cxbx.Constants.ALI_BUCKET_NAME is not there", e);
        }
    }

    // ------------------------------------------------------------------ paging

    /** Page pageIndex (from 1) of PAGE_SIZE rows. */
    static <T> List<T> page(List<T> all, long pageIndex) {
        int from = (int) Math.max(0, (pageIndex - 1) * Store.PAGE_SIZE);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + Store.PAGE_SIZE)));
    }

    static int pageCount(int rows) {
        return (rows + Store.PAGE_SIZE - 1) / Store.PAGE_SIZE;
    }

    // ------------------------------------------------------------------ JSON shapes

    /** A JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Member (also a Receiver's member and an attention). */
    Map<String, Object> member(int communeId, int userId, int roleId) {
        Store.User u = s.user(userId);
        return obj("id", (long) userId, "icon", icon(userId), "nickName", u == null ? "" : u.nickName,
                "commentName", name(communeId, userId), "roleId", roleId);
    }

    List<Map<String, Object>> members(Store.Commune co) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Member m : co.members) {
            list.add(member(co.id, m.userId, m.roleId));
        }
        return list;
    }

    /** The commune's picture is its chairman's avatar. */
    String communeIcon(Store.Commune co) {
        Store.Member boss = chairman(co);
        return boss == null ? null : icon(boss.userId);
    }

    Map<String, Object> project(Store.Project p) {
        return obj("id", p.id, "name", p.name, "desc", p.desc, "status", p.status);
    }

    String categoryName(int categoryId) {
        String name = s.expenseCategories.get(categoryId);
        if (name == null) {
            for (Store.Commune co : s.communes.values()) {
                for (Store.Category cat : co.categories) {
                    if (cat.id == categoryId) {
                        name = cat.name;
                    }
                }
            }
        }
        return name == null ? "" : name;
    }

    String projectName(Store.Expense e) {
        Store.Commune co = s.commune(e.communeId);
        if (co != null) {
            for (Store.Project p : co.projects) {
                if (p.id == e.projectId) {
                    return p.name;
                }
            }
        }
        return "";
    }

    List<Map<String, Object>> invoices(Store.Expense e) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String key : e.invoiceKeys) {
            list.add(obj("imageUrl", invoiceUrl(key)));
        }
        return list;
    }

    /** Expense as the viewer sees it: his like/question flags, whether he may reject. */
    Map<String, Object> expense(Store.Expense e, Store.User viewer) {
        Store.Commune co = s.commune(e.communeId);
        List<Map<String, Object>> invoices = invoices(e);
        boolean allowReject = e.status == 1 && e.createUser != viewer.id && manages(s.member(co, viewer.id));
        return obj("id", (long) e.id, "createUser", e.createUser, "icon", icon(e.createUser),
                "commentName", name(e.communeId, e.createUser),
                "communeId", e.communeId, "communeName", co == null ? "" : co.name,
                "projectId", (long) e.projectId, "projectName", projectName(e),
                "categoryId", (long) e.categoryId, "expenseCategoryName", categoryName(e.categoryId),
                "expenseAmount", e.amount, "expenseCause", e.cause, "comment", e.cause,
                "expenseTime", e.expenseTime, "createTime", e.createTime, "shareTime", e.shareTime,
                "status", e.status, "questionFlag", s.replies(e.id, 3).isEmpty() ? 0 : 1,
                "isApprove", s.reply(e.id, viewer.id, 1) == null ? 0 : 1,
                "isQuestion", s.reply(e.id, viewer.id, 3) == null ? 0 : 1,
                "allowReject", allowReject ? 1 : 0,
                "receiverId", (long) e.receiverId, "receiverName", name(e.communeId, e.receiverId),
                "invoices", invoices, "invoice", invoices.isEmpty() ? null : invoices.get(0),
                "feedbackSummary", feedbackSummary(e), "feedbackHistory", feedbackHistory(e));
    }

    /** Who liked (1), questioned (3) and rejected (4), always in this order. */
    List<Map<String, Object>> feedbackSummary(Store.Expense e) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int type : new int[]{1, 3, 4}) {
            List<String> names = new ArrayList<String>();
            for (Store.Reply r : s.replies(e.id, type)) {
                names.add(name(e.communeId, r.userId));
            }
            list.add(obj("type", type, "commentNames", names));
        }
        return list;
    }

    /** The comments, oldest first. */
    List<Map<String, Object>> feedbackHistory(Store.Expense e) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Reply r : s.replies(e.id, 2)) {
            list.add(obj("id", (long) r.id, "userId", (long) r.userId, "commentName", name(e.communeId, r.userId),
                    "replyUser", r.replyTo > 0 ? name(e.communeId, (int) r.replyTo) : "", "content", r.comment));
        }
        return list;
    }

    // ------------------------------------------------------------------ commune messages

    /** Something that happened to a submitted expense: created (action 0) or a reply (its type). */
    static class Event {
        Store.Expense expense;
        int actor;
        int action;
        String content;
        long time;
    }

    /** The events of the given expenses, newest first. */
    List<Event> events(List<Store.Expense> expenses) {
        List<Event> list = new ArrayList<Event>();
        for (Store.Expense e : expenses) {
            if (e.status == 0) {
                continue;
            }
            list.add(event(e, e.createUser, 0, null, e.shareTime));
            for (Store.Reply r : s.replies(e.id, 0)) {
                list.add(event(e, r.userId, r.type, r.comment, r.time));
            }
        }
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    private static Event event(Store.Expense e, int actor, int action, String content, long time) {
        Event ev = new Event();
        ev.expense = e;
        ev.actor = actor;
        ev.action = action;
        ev.content = content;
        ev.time = time;
        return ev;
    }

    List<Store.Expense> expensesOf(Store.Commune co) {
        List<Store.Expense> list = new ArrayList<Store.Expense>();
        for (Store.Expense e : s.expenses.values()) {
            if (e.communeId == co.id && e.status != 0) {
                list.add(e);
            }
        }
        return list;
    }

    /** The commune's events by others that the member has not read yet, newest first. */
    List<Event> unread(Store.Commune co, Store.Member m) {
        List<Event> list = new ArrayList<Event>();
        for (Event ev : events(expensesOf(co))) {
            if (ev.actor != m.userId && ev.time > m.msgReadTime) {
                list.add(ev);
            }
        }
        return list;
    }

    /** LatestUserFeedback row. */
    Map<String, Object> event(Event ev) {
        return obj("icon", icon(ev.actor), "commentName", name(ev.expense.communeId, ev.actor), "action", ev.action,
                "content", ev.content, "createTime", ev.time, "expenseCause", ev.expense.cause,
                "expenseId", (long) ev.expense.id);
    }
}
