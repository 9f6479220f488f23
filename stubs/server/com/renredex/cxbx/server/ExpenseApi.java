package com.renredex.cxbx.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the app's backend, written for tests and the start: expense calls - saving,
 * lists with paging, details, replies (like, question, comment, reject), withdraw and delete,
 * messages and statistics computed from the stored expenses.
 *
 * <p>Status: an expense saved with a commune is processing (1), without one it stays unsubmitted
 * (0); a like by the commune's chairman or an admin (not the author) makes a processing expense
 * succeed (2), taking that like back makes it processing again; their reject makes it rejected (4).
 */
class ExpenseApi extends Api {

    private static final String[] STATUS_NAMES = {"未提交", "处理中", "成功", "", "驳回"};

    ExpenseApi(BackendServer.Call c) {
        super(c);
    }

    @Override
    Object handle(String path) {
        switch (path) {
            case "/expense/getCommuneExpMeta":
                return meta();
            case "/expense/userExpList":
                return userExpList();
            case "/expense/memberExpList":
                return memberExpList();
            case "/expense/communeExpList":
                return communeExpList();
            case "/expense/save":
                return save();
            case "/expense/detailEdit":
                return detailEdit();
            case "/expense/detailShow":
            case "/expense/detail4Commune":
                return detail();
            case "/expense/invoiceDetail":
                return invoiceDetail();
            case "/expense/delete":
                return delete();
            case "/expense/cancel":
                return cancel();
            case "/expense/reply":
                return reply();
            case "/expense/latestUserMsg":
                return latestUserMsg();
            case "/expense/latestAttentionFeedback":
                return latestAttentionFeedback();
            case "/expense/latestCommuneFeedback":
                return latestCommuneFeedback();
            case "/expense/userExpStatisitcs":
                return statistics(false);
            case "/expense/communeExpStatisitcs":
                return statistics(true);
            case "/expense/userExpMonth4Statisitcs":
                return monthTotals();
            case "/expense/userExpQry4Statisitcs":
                return json(statistics(mine(0, -1, 0)));
            case "/expense/queryUserExp4List":
                return json(views(mine(0, -1, 0)));
            default:
                return UNHANDLED;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The caller's expenses, newest first; communeId > 0 and status >= 0 filter, month YYYYMM too. */
    private List<Store.Expense> mine(long communeId, long status, long month) {
        List<Store.Expense> list = new ArrayList<Store.Expense>();
        int me = me().id;
        for (Store.Expense e : s.expenses.values()) {
            if (e.createUser == me && (communeId <= 0 || e.communeId == communeId)
                    && (status < 0 || e.status == status) && (month <= 0 || month(e) == month)) {
                list.add(e);
            }
        }
        return newestFirst(list, false);
    }

    private static List<Store.Expense> newestFirst(List<Store.Expense> list, final boolean byShareTime) {
        Collections.sort(list, new Comparator<Store.Expense>() {
            @Override
            public int compare(Store.Expense a, Store.Expense b) {
                int byTime = byShareTime ? Long.compare(b.shareTime, a.shareTime) : Long.compare(b.createTime, a.createTime);
                return byTime != 0 ? byTime : b.id - a.id;
            }
        });
        return list;
    }

    /** YYYYMM of the expense time. */
    private static int month(Store.Expense e) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(e.expenseTime * 1000);
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }

    private List<Map<String, Object>> views(List<Store.Expense> list) {
        List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
        for (Store.Expense e : list) {
            views.add(expense(e, me()));
        }
        return views;
    }

    private Store.Expense own(long id) {
        Store.Expense e = expense(id);
        if (e.createUser != me().id) {
            throw refuse("400", "账单不存在");
        }
        return e;
    }

    private Store.Expense visible(long id) {
        Store.Expense e = expense(id);
        if (!canSee(e, me())) {
            throw refuse("400", "账单不存在");
        }
        return e;
    }

    private static String json(Object value) {
        try {
            return BackendServer.MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    // ------------------------------------------------------------------ lists

    /** ExpenseMetaInfo of each of the caller's communes: open projects, members on request. */
    private Object meta() {
        Store.User me = me();
        boolean projects = qLong("needProjectInfo", 0) == 1;
        boolean members = qLong("needMemberInfo", 0) == 1;
        List<Object> list = new ArrayList<Object>();
        for (Store.Commune co : communesOf(me.id)) {
            Map<String, Object> info = obj("id", co.id, "name", co.name);
            if (projects) {
                List<Object> open = new ArrayList<Object>();
                for (Store.Project p : co.projects) {
                    if (p.status != 0) {
                        open.add(project(p));
                    }
                }
                info.put("projects", open);
            }
            if (members) {
                info.put("members", members(co));
            }
            list.add(info);
        }
        return list;
    }

    /** UserExpInfo: the caller's expenses; feedbackCount is his unread personal messages. */
    private Object userExpList() {
        List<Store.Expense> list = mine(qLong("communeId", -1), qLong("status", -1), 0);
        return obj("feedbackCount", unreadPersonal(me()), "expenses", views(page(list, qLong("pageIndex", 1))),
                "pageCount", pageCount(list.size()), "emptyMsg", "还没有账单，点击加号记一笔吧");
    }

    /** AttentionExpInfo: a member's expenses that the caller may see. */
    private Object memberExpList() {
        Store.User me = me();
        int memberId = (int) qLong("memberId", -1);
        if (s.user(memberId) == null) {
            throw refuse("400", "用户不存在");
        }
        long communeId = qLong("communeId", -1);
        long status = qLong("status", -1);
        List<Store.Expense> list = new ArrayList<Store.Expense>();
        for (Store.Expense e : s.expenses.values()) {
            if (e.createUser == memberId && canSee(e, me) && (communeId <= 0 || e.communeId == communeId)
                    && (status < 0 || e.status == status)) {
                list.add(e);
            }
        }
        newestFirst(list, false);
        return obj("attention", me.attentions.contains(memberId) ? 1 : 0,
                "expenses", views(page(list, qLong("pageIndex", 1))), "pageCount", pageCount(list.size()));
    }

    /**
     * CommuneExpense: the commune's submitted expenses, last submitted first. feedbackCount and
     * feedbackIcon tell the caller's unread commune messages; communeMsgCount the join requests
     * waiting for him (if he manages the commune).
     */
    private Object communeExpList() {
        Store.Commune co = commune(qLong("id", -1));
        Store.Member m = memberOf(co);
        List<Store.Expense> list = newestFirst(expensesOf(co), true);
        List<Event> unread = unread(co, m);
        int waiting = 0;
        for (Store.JoinRequest r : s.joinRequests) {
            if (r.communeId == co.id && r.type == 1 && r.status == 0 && manages(m)) {
                waiting++;
            }
        }
        return obj("pageCount", pageCount(list.size()), "expenses", views(page(list, qLong("pageIndex", 1))),
                "feedbackCount", unread.size(), "feedbackIcon", unread.isEmpty() ? null : icon(unread.get(0).actor),
                "communeMsgCount", waiting, "emptyMsg", "公社里还没有账单");
    }

    // ------------------------------------------------------------------ one expense

    /** New (id 0) or edited expense; the result is its id. */
    private Object save() {
        Store.User me = me();
        long id = num("id");
        Store.Expense e = id > 0 ? own(id) : new Store.Expense();
        if (id > 0 && e.status != 0 && e.status != 4) {
            throw refuse("400", "该账单不能修改");
        }
        double amount = c.body.path("expenseAmount").asDouble();
        if (amount <= 0) {
            throw refuse("400", "金额不能为0");
        }
        if (isEmpty(text("expenseCause"))) {
            throw refuse("400", "请填写事由");
        }
        int communeId = (int) num("communeId");
        int projectId = (int) num("projectId");
        if (communeId > 0) {
            Store.Commune co = commune(communeId);
            memberOf(co);
            boolean found = projectId <= 0;
            for (Store.Project p : co.projects) {
                found |= p.id == projectId;
            }
            if (!found) {
                throw refuse("400", "项目不存在");
            }
        } else {
            projectId = 0;
        }
        long now = System.currentTimeMillis();
        if (id <= 0) {
            e.id = s.next("expense");
            e.createUser = me.id;
            e.createTime = now;
            s.expenses.put(e.id, e);
        }
        e.communeId = Math.max(communeId, 0);
        e.projectId = projectId;
        e.categoryId = (int) num("categoryId");
        e.amount = amount;
        e.cause = text("expenseCause");
        e.address = text("address");
        e.expenseTime = num("expenseTime") > 0 ? num("expenseTime") : now / 1000;
        e.receiverId = num("receiverId") > 0 ? (int) num("receiverId") : me.id;
        e.receiverType = (int) num("receiverType");
        e.invoiceKeys = new ArrayList<String>();
        for (JsonNode key : c.body.path("invoiceURLs")) {
            e.invoiceKeys.add(key.asText());
        }
        e.status = e.communeId > 0 ? 1 : 0;
        e.shareTime = e.communeId > 0 ? now : 0;
        e.approvedBy = 0;
        s.replies.removeAll(s.replies(e.id, 4));
        return String.valueOf(e.id);
    }

    /** ExpenseDetailEdit of the caller's own expense. */
    private Object detailEdit() {
        Store.Expense e = own(qLong("id", -1));
        List<String> urls = new ArrayList<String>();
        for (String key : e.invoiceKeys) {
            urls.add(invoiceUrl(key));
        }
        return obj("id", e.id, "categoryId", (long) e.categoryId, "communeId", e.communeId,
                "projectId", (long) e.projectId, "projectName", projectName(e), "expenseAmount", e.amount,
                "expenseCause", e.cause, "receiverId", (long) e.receiverId,
                "receiverName", name(e.communeId, e.receiverId), "invoiceURLs", urls, "cacheId", 0);
    }

    /** ExpenseDetail (also the commune detail): the expense with its likes, questions, comments. */
    private Object detail() {
        Store.Expense e = visible(qLong("id", -1));
        return obj("expense", expense(e, me()), "feedbackSummary", feedbackSummary(e),
                "feedbackHistory", feedbackHistory(e));
    }

    /** InvoiceDetail: the pictures, and on request the like (1) and comment (2) counts. */
    private Object invoiceDetail() {
        Store.Expense e = visible(qLong("id", -1));
        Object feedbacks = null;
        if (qLong("needFeedBackInfo", 0) == 1) {
            feedbacks = new Object[]{obj("action", 1, "num", s.replies(e.id, 1).size()),
                    obj("action", 2, "num", s.replies(e.id, 2).size())};
        }
        return obj("expense", expense(e, me()), "invoice", invoices(e), "feedbacks", feedbacks);
    }

    /** Unsubmitted and rejected expenses can be deleted. */
    private Object delete() {
        Store.Expense e = own(num("id"));
        if (e.status != 0 && e.status != 4) {
            throw refuse("400", "只能删除未提交或被驳回的账单");
        }
        s.expenses.remove(e.id);
        s.replies.removeAll(s.replies(e.id, 0));
        return null;
    }

    /** Withdraws a processing expense: it is unsubmitted again, without replies; result its id. */
    private Object cancel() {
        Store.Expense e = own(num("id"));
        if (e.status != 1) {
            throw refuse("400", "只能撤回处理中的账单");
        }
        e.status = 0;
        e.shareTime = 0;
        s.replies.removeAll(s.replies(e.id, 0));
        return e.id;
    }

    /** ExpenseReply: 1 like / 3 question (isApprove / isQuestion = the current state, toggled), 2 comment, 4 reject. */
    private Object reply() {
        Store.User me = me();
        Store.Expense e = visible(num("id"));
        Store.Member m = s.member(s.commune(e.communeId), me.id);
        int type = (int) num("type");
        switch (type) {
            case 1:
                if (toggle(e, 1, num("isApprove") == 0)) {
                    if (e.status == 1 && e.createUser != me.id && manages(m)) {
                        e.status = 2;
                        e.approvedBy = me.id;
                        e.approveTime = System.currentTimeMillis();
                    }
                } else if (e.status == 2 && e.approvedBy == me.id) {
                    e.status = 1;
                    e.approvedBy = 0;
                }
                break;
            case 3:
                toggle(e, 3, num("isQuestion") == 0);
                break;
            case 2:
                if (isEmpty(text("comment"))) {
                    throw refuse("400", "评论不能为空");
                }
                add(e, 2, text("comment"), num("replyTo"));
                break;
            case 4:
                if (!manages(m) || e.createUser == me.id) {
                    throw refuse("403", "没有权限驳回");
                }
                if (e.status != 1) {
                    throw refuse("400", "只能驳回处理中的账单");
                }
                e.status = 4;
                add(e, 4, text("comment"), 0);
                break;
            default:
                throw refuse("400", "不支持的回复类型");
        }
        return null;
    }

    /** Sets the caller's like/question on or off; true when it is on now. */
    private boolean toggle(Store.Expense e, int type, boolean on) {
        Store.Reply r = s.reply(e.id, me().id, type);
        if (on && r == null) {
            add(e, type, null, 0);
        } else if (!on && r != null) {
            s.replies.remove(r);
        }
        return on;
    }

    private void add(Store.Expense e, int type, String comment, long replyTo) {
        Store.Reply r = new Store.Reply();
        r.id = s.next("reply");
        r.expenseId = e.id;
        r.userId = me().id;
        r.type = type;
        r.comment = comment;
        r.replyTo = replyTo;
        r.time = System.currentTimeMillis();
        s.replies.add(r);
    }

    // ------------------------------------------------------------------ messages

    /** Personal messages, newest first: succeeded (2) and rejected (4) expenses. */
    private List<Map<String, Object>> personalFeedbacks(Store.User u) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Expense e : s.expenses.values()) {
            if (e.createUser != u.id) {
                continue;
            }
            if (e.status == 2 && e.approvedBy > 0) {
                list.add(obj("action", 2, "commentName", name(e.communeId, e.approvedBy), "icon", icon(e.approvedBy),
                        "processTime", e.approveTime, "expenseCause", e.cause, "expenseId", (long) e.id));
            }
            for (Store.Reply r : s.replies(e.id, 4)) {
                list.add(obj("action", 4, "commentName", name(e.communeId, r.userId), "icon", icon(r.userId),
                        "processTime", r.time, "content", r.comment, "expenseCause", e.cause, "expenseId", (long) e.id));
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get("processTime"), (Long) a.get("processTime"));
            }
        });
        return list;
    }

    /** CommuneJoins: the caller's approved applications, newest first. */
    private List<Map<String, Object>> communeJoins(Store.User u) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.JoinRequest r : s.joinRequests) {
            Store.Commune co = s.commune(r.communeId);
            if (r.userId == u.id && r.type == 1 && r.status == 1 && co != null) {
                list.add(0, obj("communeId", (long) co.id, "communeName", co.name, "icon", communeIcon(co),
                        "processTime", r.processTime, "communeAdminName", name(co.id, r.adminId)));
            }
        }
        return list;
    }

    private List<Store.MemberChange> memberChanges(Store.User u) {
        List<Store.MemberChange> list = new ArrayList<Store.MemberChange>();
        for (Store.MemberChange change : s.memberChanges) {
            if (change.userId == u.id) {
                list.add(0, change);
            }
        }
        return list;
    }

    /** How many personal messages came after the caller last opened them. */
    int unreadPersonal(Store.User u) {
        int count = 0;
        for (Map<String, Object> feedback : personalFeedbacks(u)) {
            count += (Long) feedback.get("processTime") > u.msgReadTime ? 1 : 0;
        }
        for (Map<String, Object> join : communeJoins(u)) {
            count += (Long) join.get("processTime") > u.msgReadTime ? 1 : 0;
        }
        for (Store.MemberChange change : memberChanges(u)) {
            count += change.time > u.msgReadTime ? 1 : 0;
        }
        return count;
    }

    /** LatestUserFeedback wrapper of the personal messages; opening them marks them read. */
    private Object latestUserMsg() {
        Store.User me = me();
        List<Object> changes = new ArrayList<Object>();
        for (Store.MemberChange change : memberChanges(me)) {
            changes.add(obj("communeId", (long) change.communeId, "icon", url(change.iconKey), "message", change.message));
        }
        Map<String, Object> result = obj("feedbacks", personalFeedbacks(me), "communeJoins", communeJoins(me),
                "memberChangeMessage", changes);
        me.msgReadTime = System.currentTimeMillis();
        return result;
    }

    /** What happened to a followed member's expenses that the caller may see. */
    private Object latestAttentionFeedback() {
        Store.User me = me();
        int userId = (int) qLong("id", -1);
        List<Store.Expense> list = new ArrayList<Store.Expense>();
        for (Store.Expense e : s.expenses.values()) {
            if (e.createUser == userId && canSee(e, me)) {
                list.add(e);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Event ev : events(list)) {
            rows.add(event(ev));
        }
        return rows;
    }

    /** The commune's messages, newest first; reading them clears the caller's unread count. */
    private Object latestCommuneFeedback() {
        Store.Commune co = commune(qLong("id", -1));
        Store.Member m = memberOf(co);
        List<Object> rows = new ArrayList<Object>();
        for (Event ev : events(expensesOf(co))) {
            rows.add(event(ev));
        }
        m.msgReadTime = System.currentTimeMillis();
        return rows;
    }

    // ------------------------------------------------------------------ statistics

    /**
     * ExpStatisitcs of a month (YYYYMM): the caller's expenses (communeId -1 for all) or a
     * commune's submitted ones. Each summary row is {id, name, amount (money text), count}.
     */
    private Object statistics(boolean ofCommune) {
        long month = qLong("month", 0);
        long communeId = qLong("communeId", -1);
        if (!ofCommune) {
            return statistics(mine(communeId, -1, month));
        }
        Store.Commune co = commune(communeId);
        memberOf(co);
        List<Store.Expense> list = new ArrayList<Store.Expense>();
        for (Store.Expense e : expensesOf(co)) {
            if (month <= 0 || month(e) == month) {
                list.add(e);
            }
        }
        return statistics(list);
    }

    private Map<String, Object> statistics(List<Store.Expense> list) {
        Map<Integer, Map<String, Object>> byStatus = new LinkedHashMap<Integer, Map<String, Object>>();
        Map<Integer, Map<String, Object>> byCategory = new LinkedHashMap<Integer, Map<String, Object>>();
        Map<Integer, Map<String, Object>> byMember = new LinkedHashMap<Integer, Map<String, Object>>();
        double total = 0;
        for (Store.Expense e : list) {
            total += e.amount;
            count(byStatus, e.status, STATUS_NAMES[e.status], e.amount);
            count(byCategory, e.categoryId, categoryName(e.categoryId), e.amount);
            count(byMember, e.createUser, name(e.communeId, e.createUser), e.amount);
        }
        return obj("totalAmount", money(total), "statusSummary", summary(byStatus),
                "categorySummary", summary(byCategory), "memberSummary", summary(byMember));
    }

    /** StatisitcsSummary rows, the amount as money text. */
    private static List<Object> summary(Map<Integer, Map<String, Object>> rows) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> row : rows.values()) {
            row.put("amount", money((Double) row.get("amount")));
            list.add(row);
        }
        return list;
    }

    private static void count(Map<Integer, Map<String, Object>> rows, int id, String name, double amount) {
        Map<String, Object> row = rows.get(id);
        if (row == null) {
            row = obj("id", id, "name", name, "amount", 0.0, "count", 0);
            rows.put(id, row);
        }
        row.put("amount", (Double) row.get("amount") + amount);
        row.put("count", (Integer) row.get("count") + 1);
    }

    /** The caller's totals per month (id and name YYYYMM), newest month first, as JSON text. */
    private Object monthTotals() {
        Map<Integer, Map<String, Object>> byMonth = new TreeMap<Integer, Map<String, Object>>(Collections.<Integer>reverseOrder());
        for (Store.Expense e : mine(0, -1, 0)) {
            count(byMonth, month(e), String.valueOf(month(e)), e.amount);
        }
        return json(summary(byMonth));
    }
}
