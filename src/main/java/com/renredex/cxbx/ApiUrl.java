/*
 * Holds the server base addresses and the relative endpoint paths the client calls, grouped by
 * area: account and settings, personal ledgers, communes with their members, categories and
 * projects, feedback and invoices. A full request address is a base such as API_DOMAIN followed by
 * one of the path constants. Every base ends without a slash and every path begins with one, so
 * plain string concatenation gives exactly one separator between them. TEST_MODE records a run
 * mode as a Constants.URL_MARK value, but the API_DOMAIN initializer does not read it, so the two
 * are kept in step by hand. USER_GET_QR_CODE and COMMUNE_GET_QR_CODE hold the same path, so
 * editing one leaves the other unchanged.
 */
package com.renredex.cxbx;

/**
 * API接口地址
 */
public class ApiUrl {
    //当前运行模式
    public static final Constants.URL_MARK TEST_MODE = Constants.URL_MARK.URL_ONLINE;
    //api头地址
    public static final String URL_HEAD_QA = "http://qa.app-server.example:8080/cxbx";
    /**
     * This is one of four candidate bases. All four end in the same context path segment, and the
     * endpoint paths below are written relative to that segment. Any new base needs the same
     * trailing segment for joined addresses to keep their current shape. This base also names a
     * numeric host rather than a domain name.
     */
    public static final String URL_HEAD_DEV = "http://203.0.113.10:8080/cxbx";
    /**
     * The demo and online bases name their port explicitly. Joining still works the same whether
     * or not a port is present, because the path is always appended after the context segment.
     */
    public static final String URL_HEAD_DEMO = "http://demo.app-server.example:80/cxbx";
    /**
     * API_DOMAIN starts out equal to this online base, which matches the URL_ONLINE value given to
     * TEST_MODE. These bases are static final Strings set from literals, so the compiler copies
     * their values into every class that reads them. After one is changed, each class that uses it
     * has to be recompiled. API_DOMAIN is not final, so each read of it sees its current value,
     * including any value assigned at runtime.
     */
    public static final String URL_HEAD_ONLINE = "http://capi.app-server.example:80/cxbx";
    //api头部地址
    public static String API_DOMAIN = URL_HEAD_ONLINE;

    /**
     * This is the page-view logging path. Like every path here, it is a compile-time constant with
     * no host, port or query string. Any request parameters must therefore be supplied separately
     * from it.
     */
    public static final String PV_LOG = "/pvlog";
    /********************************************************************************
     * 我的账户、设置、个人信息
     */
    //登录
    public static final String USER_LOGIN = "/user/login";
    //微信登录
    public static final String USER_WECHAT_LOGIN = "/user/wxLogin";
    //登出
    public static final String USER_LOG_OUT = "/user/logout";
    //获取验证码
    public static final String USER_GET_VERIFY_CODE = "/user/sendVerifyCode";
    //验证用户短信验证码
    public static final String USER_CHECK_VERIFY_CODE = "/user/checkVerifyCode";
    //更新个人信息
    public static final String USER_UPDATE_INFO = "/user/updateInfo";
    //绑定手机号码
    public static final String USER_BIND_PHONE = "/user/bindMobile";
    //我的二维码接口
    public static final String USER_GET_QR_CODE = "/getQRCode";
    //绑定公社备注
    public static final String USER_UPDATE_COMMUNE_COMMENT_NAME = "/user/updateCommentName";
    //添加关注
    public static final String USER_ADD_ATTENTION = "/user/addAttention";
    //移除关注
    public static final String USER_REMOVE_ATTENTION = "/user/removeAttention";
    //刷新TOKEN
    public static final String USER_TOKEN_REFRESH ="/token/refresh";
    //获取用户信息
    public static final String USER_INFO = "/user/getUserInfo";
    //获取接收人
    public static final String USER_RECEIVERS = "/user/getReceivers";
    //启用状态过滤器
    public static final String USER_FILTER_STATUS = "/user/enableStatusFilter";


    /********************************************************************************
     * 个人账本
     */
    //获取个人账本列表
    public static final String EXPENSE_USER_EXP_LIST = "/expense/userExpList";
    //关注账本列表
    public static final String EXPENSE_ATTENTION_EXP_LIST = "/expense/memberExpList";
    //搜索个人账本列表
    public static final String EXPENSE_SEARCH_USER_EXP_LIST = "/expense/queryUserExp4List";
    //添加个人流水
    public static final String EXPENSE_SAVE = "/expense/save";
    //个人账本类别列表
    public static final String EXPENSE_GET_META = "/expense/getCommuneExpMeta";
    //个人账本详情
    public static final String EXPENSE_GET_DETAIL_FOR_PERSONAL = "/expense/detailShow";
    //更新个人账本
    public static final String EXPENSE_DETAIL_EDIT = "/expense/detailEdit";
    //删除
    public static final String EXPENSE_DELETE="/expense/delete";
    //个人账本统计
    public static final String EXPENSE_USER_EXP_STATISITCS="/expense/userExpStatisitcs";
    //个人账本统计->进入个人流水
    public static final String EXPENSE_SEARCH_USER_EXP_BY_MONTH="/expense/userExpMonth4Statisitcs";
    //个人资金统计 多条件的查询
    public static final String EXPENSE_SEARCH_USER_EXP_BY_QRY="/expense/userExpQry4Statisitcs";
	//个人最新消息
	public static final String EXPENSE_LATEST_USER_FEEDBACK="/expense/latestUserMsg";
	//关注最新消息
	public static final String EXPENSE_LATEST_ATTENTION_FEEDBACK="/expense/latestAttentionFeedback";
	//公社最新消息
	public static final String EXPENSE_LATEST_COMMUNE_FEEDBACK="/expense/latestCommuneFeedback";

	//公社资金统计接口
	public static final String EXPENSE_COMMUNER_EXP_STATISITCS="/expense/communeExpStatisitcs";

    //公社
    //创建公社
    public static final String COMMUNE_CREATE = "/commune/create";

    //创建面对面公社
    public static final String COMMUNE_CREATE_F2F = "/commune/f2fCreate";

    //公社主页
    public static final String COMMUNE_INDEX = "/commune/index";

    //公社生成二维码
    public static final String COMMUNE_GET_QR_CODE = "/getQRCode";

    //搜索公社
    public static final String COMMUNE_SEARCH = "/commune/search";

    //查看公社
    public static final String COMMUNE_GET_INFO = "/commune/getInfo";

    //申请加入公社
    public static final String COMMUNE_APPLY_JOIN = "/commune/applyJoin";

    //加群接受
    public static final String COMMUNE_ACCEPT_JOIN = "/commune/acceptInviteJoin";

    //拒绝群邀请加群
    public static final String COMMUNE_REJECT_INVITE_JOIN = "/commune/rejectInviteJoin";

    //邀请加入公社
    public static final String COMMUNE_INVITE_JOIN = "/commune/inviteJoin";

    //加入面对面公社
    public static final String COMMUNE_JOIN_F2F = "/commune/f2fJoin";

    //加入面对面公社人数
    public static final String COMMUNE_JOIN_F2F_NUMBERS = "/commune/f2fNewMembers";

    //审核加群
    public static final String COMMUNE_APPROVE_JOIN = "/commune/approveApplyJoin";

    //拒绝加群
    public static final String COMMUNE_REJECT_JOIN = "/commune/rejectApplyJoin";

    //查看加群信息
    public static final String COMMUNE_GET_JOIN_REQUEST= "/commune/listJoinRequest";

    //离开公社
    public static final String COMMUNE_QUIT = "/commune/quit";

    //移除成员
    public static final String COMMUNE_REMOVE_MEMBER = "/commune/removeMember";

    //移除管理员
    public static final String COMMUNE_REMOVE_ADMIN = "/commune/removeAdmin";

    //设置管理员
    public static final String COMMUNE_SET_ADMINS = "/commune/setAdmins";

    //更改社长
    public static final String COMMUNE_CHANGE_BOSS = "/commune/changeChairman";

    //更新社群公告
    public static final String COMMUNE_UPDATE_NOTICE = "/commune/updateNotice";

    //添加吐槽
    public static final String COMMUNE_BOSS_TALKING="/commune/addComment";

    //更改社群名称
    public static final String COMMUNE_UPDATE_NAME = "/commune/updateName";

    //更改消息提醒方式
    public static final String COMMUNE_UPDATE_MSG_NOTIFY_MODE = "/commune/updateMsgNotifyMode";

    //更改分享模式
    public static final String COMMUNE_UPDATE_SHARE_MODE= "/commune/updateShareMode";

    //更新主页显示
    public static final String COMMUNE_SET_ATTENTIONS="/commune/setAttentions";

    //置顶更新
    public static final String COMMUNE_UPDATE_TOP_FLAG="/commune/updateTopFlag";

    //设置群备注
    public static final String COMMUNE_UPDATE_USER_COMMENT_NAME="/commune/updateUserName";

    //新增类别
    public static final String COMMUNE_ADD_CATEGORY="/commune/addCategory";

    //修改类别状态
    public static final String COMMUNE_UPDATE_CATEGORY_STATUS="/commune/updateCategoryStatus";

    //修改类别信息
    public static final String COMMUNE_UPDATE_CATEGORY="/commune/updateCategoryName";

    //修该类别的显示顺序
    public static final String COMMUNE_UPDATE_CATEGORY_ORDER="/commune/updateCategoryOrder";

    //公社详情->返回项目列表
    public static final String COMMUNE_DETAIL="/commune/detail";

    //修改关账日
    public static final String COMMUNE_UPDATE_ACCOUNT_DAY="/commune/updateAccountDay";

    //公社解散
    public static final String COMMUNE_DIS_BAND="/commune/disband";

    //新增项目
    public static final String COMMUNE_ADD_PROJECT="/commune/addProject";

    //修改项目状态
    public static final String COMMUNE_UPDATE_PROJECT_STATUS="/commune/updateProjectStatus";

    //修改项目信息
    public static final String COMMUNE_UPDATE_PROJECT="/commune/updateProjectInfo";

    //候选群管理员
    public static final String COMMUNE_CANDIDATE_MEMBERS ="/commune/listCandidateMembers";

    /******************************************************************************/
    //获取公社成员元数据
    public static final String EXPENSE_COMMUNE_GETMEMBERMETA="/commune/getMemberMeta";

    //发送反馈
    public static final String SETTING_FEEDBACK="/setting/feedback";

    //常见问题答疑
    public static final String SETTING_QA="/setting/qa";

    //资料提交问题
    public static final String SETTING_CONTENTS="/setting/contents";

    //详情接口，面向公社
    public static final String EXPENSE_GET_DETAIL_FOR_COMMUNE = "/expense/detail4Commune";
    //公社记账取消
    public static final String EXPENSE_CANCEL = "/expense/cancel";
    //回复
    public static final String EXPENSE_REPLY = "/expense/reply";

    //查看对应的发票
    public static final String EXPENSE_GET_INVOICE_DETAIL = "/expense/invoiceDetail";

}
