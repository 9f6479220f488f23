package com.renredex.cxbx.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the app's backend, written for tests and the start: the whole server state,
 * kept in memory. Every answer of {@link BackendServer} is computed from these objects; tests may
 * read (and arrange) them through {@link BackendServer#store()}. Times are epoch milliseconds,
 * except Expense.expenseTime, which the app sends and reads in seconds.
 */
public class Store {

    /** 账单分页大小（应用按每页 10 条处理） */
    public static final int PAGE_SIZE = 10;

    public static class User {
        public int id;
        public String mobile;
        public String openId;
        public String nickName;
        /** OSS object key of the avatar, as the app uploaded it */
        public String icon;
        public int showMobileStatusFilter;
        /** members this user follows (user ids) */
        public Set<Integer> attentions = new LinkedHashSet<Integer>();
        /** the personal messages older than this were read */
        public long msgReadTime;
        public long createTime;
    }

    /** One login: the short token (null once expired) and the long token that renews it. */
    public static class Session {
        public int userId;
        public String token;
        public String longToken;
    }

    public static class Commune {
        public int id;
        public String name;
        public String notice = "";
        public long noticeTime;
        public int shareMode;
        public String accountDay;
        public long createTime;
        public List<Member> members = new ArrayList<Member>();
        public List<Project> projects = new ArrayList<Project>();
        public List<Category> categories = new ArrayList<Category>();
        /** 社长吐槽 (/commune/addComment) */
        public List<String> comments = new ArrayList<String>();
    }

    /** A user's membership of a commune. roleId: 1 chairman, 2 admin, 5 member. */
    public static class Member {
        public int userId;
        public int roleId;
        public String commentName;
        public int msgNotifyMode;
        public int topFlag;
        public long joinTime;
        /** last /commune/detail read (for noticeUpdated) */
        public long detailSeenTime;
        /** last /expense/latestCommuneFeedback read (for the unread counts) */
        public long msgReadTime;
    }

    public static class Project {
        public int id;
        public String name;
        public String desc;
        /** 1 open, 0 closed */
        public int status = 1;
    }

    public static class Category {
        public int id;
        public String name;
        public int status = 1;
    }

    /** status: 0 not submitted, 1 processing, 2 succeeded, 4 rejected. */
    public static class Expense {
        public int id;
        public int createUser;
        public int communeId;
        public int projectId;
        public int categoryId;
        public int receiverId;
        public int receiverType;
        public double amount;
        public String cause;
        public String address;
        /** seconds */
        public long expenseTime;
        /** OSS object keys of the invoice images */
        public List<String> invoiceKeys = new ArrayList<String>();
        public int status;
        public long createTime;
        /** when it was last submitted to its commune */
        public long shareTime;
        public int approvedBy;
        public long approveTime;
    }

    /** type: 1 like, 2 comment, 3 question, 4 reject. Likes and questions exist while active. */
    public static class Reply {
        public int id;
        public int expenseId;
        public int userId;
        public int type;
        public String comment;
        public long replyTo;
        public long time;
    }

    /** type: 0 invitation, 1 application, 2 face to face; status: 0 pending, 1 approved, 2 refused. */
    public static class JoinRequest {
        public int id;
        public int communeId;
        public int userId;
        public int type;
        public int status;
        public int adminId;
        public String comment;
        public String feedback;
        public long createTime;
        public long processTime;
    }

    /** 橙蟹秘书 message to one user about his membership (removed, new role, disbanded). */
    public static class MemberChange {
        public int userId;
        public int communeId;
        public String message;
        public String iconKey;
        public long time;
    }

    /** A commune invitation for a phone number that has no user yet. */
    public static class MobileInvite {
        public int communeId;
        public String mobile;
        public int inviterId;
    }

    /** A face-to-face room: everybody who typed the same four digits. */
    public static class Room {
        public String quickCode;
        public List<Integer> userIds = new ArrayList<Integer>();
        public int communeId;
    }

    public static class Feedback {
        public int userId;
        public String advice;
        public String contactInfo;
        public long time;
    }

    public static class PvLog {
        public int userId;
        public String action;
        public long time;
    }

    public static class Qa {
        public String question;
        public String answer;

        Qa(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final List<Session> sessions = new ArrayList<Session>();
    /** mobile -> the last code sent to it */
    public final Map<String, String> verifyCodes = new HashMap<String, String>();
    public final Map<Integer, Commune> communes = new LinkedHashMap<Integer, Commune>();
    public final Map<Integer, Expense> expenses = new LinkedHashMap<Integer, Expense>();
    public final List<Reply> replies = new ArrayList<Reply>();
    public final List<JoinRequest> joinRequests = new ArrayList<JoinRequest>();
    public final List<MemberChange> memberChanges = new ArrayList<MemberChange>();
    public final List<MobileInvite> mobileInvites = new ArrayList<MobileInvite>();
    public final Map<String, Room> rooms = new HashMap<String, Room>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    public final List<PvLog> pvLogs = new ArrayList<PvLog>();
    /** the app's five expense categories (keypad ids 1001-1005) */
    public final Map<Integer, String> expenseCategories = new LinkedHashMap<Integer, String>();
    public final List<Qa> qas = new ArrayList<Qa>();
    /** /setting/contents, by SettingContents property name */
    public final Map<String, String> contents = new LinkedHashMap<String, String>();
    /** HTML pages served under /cxbx/page/ */
    public final Map<String, String> pages = new LinkedHashMap<String, String>();

    private final Map<String, Integer> sequences = new HashMap<String, Integer>();

    public Store() {
        expenseCategories.put(1001, "交通");
        expenseCategories.put(1002, "饮食");
        expenseCategories.put(1003, "住宿");
        expenseCategories.put(1004, "办公通信");
        expenseCategories.put(1005, "其他");
        sequences.put("category", 2000);

        qas.add(new Qa("怎样记一笔账？", "在首页点击加号按钮，填写金额、类别和事由后提交；长按加号可以语音记账。"));
        qas.add(new Qa("什么是公社？", "公社是几个人共用的账本，成员可以查看、点赞、存疑和评论彼此的账单，社长和管理员可以审批。"));
        qas.add(new Qa("怎样加入公社？", "搜索公社名称申请加入，或扫描公社二维码，或与朋友面对面输入相同的四位数字。"));

        contents.put("usageAgreement", "page/usage.html");
        contents.put("dataAccessAgreement", "page/data.html");
        contents.put("versionUrl", "page/version.html");
        contents.put("versionNum", "2");
        contents.put("versionName", "1.1");
        contents.put("phone", "400-800-1234");
        contents.put("weixin", "cxbx_service");
        contents.put("email", "service@app-server.example");

        pages.put("usage.html", page("使用协议", "使用本应用即表示您同意：账单内容由您本人负责；公社内的账单对该公社成员可见；"
                + "您可以随时退出公社或删除未提交的账单。"));
        pages.put("data.html", page("数据获取协议", "本应用仅为记账需要读取您的位置、相机和相册；发票图片保存在云存储中，只有您和您所在公社的成员可以查看。"));
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
    }

    /** An HTML page under /cxbx/page/, or null; the version page is drawn from the contents. */
    public String page(String name) {
        if ("version.html".equals(name)) {
            return page("版本说明", "最新版本 " + contents.get("versionName") + "（版本号 " + contents.get("versionNum")
                    + "）：支持语音记账、摇一摇拍发票和公社统计。");
        }
        return pages.get(name);
    }

    public int next(String kind) {
        Integer last = sequences.get(kind);
        int id = (last == null ? 0 : last) + 1;
        sequences.put(kind, id);
        return id;
    }

    public User user(int id) {
        return users.get(id);
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public Commune commune(int id) {
        return communes.get(id);
    }

    public Member member(Commune c, int userId) {
        if (c != null) {
            for (Member m : c.members) {
                if (m.userId == userId) {
                    return m;
                }
            }
        }
        return null;
    }

    public List<Reply> replies(int expenseId, int type) {
        List<Reply> list = new ArrayList<Reply>();
        for (Reply r : replies) {
            if (r.expenseId == expenseId && (type == 0 || r.type == type)) {
                list.add(r);
            }
        }
        return list;
    }

    public Reply reply(int expenseId, int userId, int type) {
        for (Reply r : replies(expenseId, type)) {
            if (r.userId == userId) {
                return r;
            }
        }
        return null;
    }
}
