/*
 * Shows one expense with its invoices, the names of those who liked, questioned or rejected it,
 * and its comment thread, and lets the user like, question, comment on or reject it.
 * GetPersonalExpInfoTask loads the detail. On success it replaces selectedExpense, rejectable and
 * both feedback lists, then calls initReplyLayout to wire the action buttons and showExpDetail to
 * fill the views. Each user action builds an ExpenseReply and runs ReplyTask, and each successful
 * reply starts a fresh load so the screen is redrawn from the server. A 401 code in either task
 * refreshes the token and retries with a new task.
 */
package com.renredex.cxbx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.DateHelper;
import com.torviro.mobile.helper.StringUtils;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ExpenseCommentAdapter;
import com.renredex.cxbx.adapter.PayOutPhotoAdapter;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.ShareUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.PVManager;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ExpenseDetail;
import com.renredex.cxbx.model.ExpenseReply;
import com.renredex.cxbx.model.FeedbackHistory;
import com.renredex.cxbx.model.FeedbackSummary;
import com.renredex.cxbx.service.ExpenseService;
import com.renredex.cxbx.view.CommentDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 支出详情
 *
 */
public class PayOutDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The expense being shown, replaced by each successful load. Click handlers read it, and they
     * are only wired in initReplyLayout, after a load has set it.
     */
    private Expense selectedExpense;
    private PayOutPhotoAdapter mAdapter;
    private CircleImageView icon;
    private LinearLayout llCommentRootLayout;
    private ImageView iv_reply;
    private ImageView ivBusinessApproveStatus;
    /**
     * Holds the action bar layout chosen in initReplyLayout. It stays null until the first
     * successful load, which is why the show and hide helpers check it for null.
     */
    private LinearLayout ll_reply;
    /**
     * ll_reject is found only for the rejectable layout, so its click listener is set only when it
     * is present.
     */
    private LinearLayout ll_like, ll_zhiyi, ll_comment,ll_reject;
    private LinearLayout llShowMore;
    private AlertDialog.Builder mAlertDialog;
    /**
     * Set from the launch bundle. When true, the share panel opens after the first successful
     * load, and the flag is then cleared so later reloads do not reopen it.
     */
    private boolean isShare;
    /**
     * Tracks whether the collapsible top section is expanded; only the action bar's right button
     * flips it.
     */
    private boolean isShowMore;
    /**
     * -1 means a plain comment. Any other value is the member id that the next comment answers; it
     * is set from a tapped comment and reset after sending.
     */
    private long replyToId = -1;
    /**
     * Root view used for the keyboard height check and handed to the share image capture. It is
     * assigned once, in initReplyLayout.
     */
    private RelativeLayout rlShareView;
    /**
     * Id used by every reload. It comes from the bundle and is overwritten by a passed expense's
     * own id.
     */
    private long expenseId;
    /**
     * Decides which action bar layout initReplyLayout uses. It starts from the bundle and is
     * replaced after each load by the expense's allowReject flag.
     */
    private boolean rejectable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_out_detail);
        initActionBar();
        // initViews must run before initData, because initData may call showExpDetail on a passed
        // expense at once, and that writes to the views found here. bindViews runs last and
        // collapses the top section.
        initViews();
        initData();
        bindViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after being stopped reloads the expense, so changes made on a screen opened
        // from here show up. Without network only a toast appears and the old data stays.
        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
            new GetPersonalExpInfoTask(expenseId).execute();
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
        }
    }

    // 控件初始化(反馈组件）
    private void initViews() {
        llCommentRootLayout = (LinearLayout) findViewById(R.id.ll_comment_layout);
        // 顶部折叠布局
        icon = (CircleImageView) findViewById(R.id.civ_user_head);
        tvUserName = (TextView) findViewById(R.id.tv_name);
        ivBusinessApproveStatus = (ImageView) findViewById(R.id.iv_business_approve_status);
        iv_reply = (ImageView) findViewById(R.id.iv_reply);
        tvAmount = (TextView) findViewById(R.id.tv_exp_amount);
        tvExpCause = (TextView) findViewById(R.id.tv_exp_cause);
        llLikeName = (LinearLayout) findViewById(R.id.ll_like_name);
        llQueryName = (LinearLayout) findViewById(R.id.ll_query_name);
        llRejectName=(LinearLayout)findViewById(R.id.ll_reject_name);
        tvLikeName = (TextView) findViewById(R.id.tv_like_name);
        tvQueryName = (TextView) findViewById(R.id.tv_query_name);
        tvRejectName=(TextView)findViewById(R.id.tv_reject_name);
        lvComment = (ListView) findViewById(R.id.lv_comment);
        gvPhoto = (GridView) findViewById(R.id.gv_photo);
        llShowMore = (LinearLayout) findViewById(R.id.ll_show_more);
        tvTime = (TextView) findViewById(R.id.expense_time);
        tvCommune = (TextView) findViewById(R.id.expense_commune);
        tvProject = (TextView) findViewById(R.id.expense_project);
        tvType = (TextView) findViewById(R.id.expense_type);
        tvReceiver = (TextView) findViewById(R.id.expense_receiver);
        // 输入框
        mCommentDialog = new CommentDialog(this, R.style.addCommuneDialog);
        // One dialog is built here and reused for both plain comments and replies; its send
        // callback checks the network before posting.
        mCommentDialog.setOnCommentDialogListener(new CommentDialog.OnCommentDialogListener() {
            @Override
            public void onDialogSend(String content) {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    sendComment(content);
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // A missing bundle ends the activity with an exception, while a null intent skips
            // loading entirely.
            if (bundle == null) {
                throw new IllegalArgumentException("PayOutDetail must have  bundle!");
            }
            isShare = bundle.getBoolean("isShare", false);
            communeId = bundle.getLong("communeId", -1);
            rejectable=bundle.getBoolean("rejectable",false);
            expenseId = bundle.getLong("expenseId", -1);
            selectedExpense = (Expense) bundle.getSerializable("expense");
            // An expense handed in whole gives the id that the later reloads use.
            if (selectedExpense != null) {
                expenseId = selectedExpense.getId();
            }
            // Without network nothing is drawn, not even a passed expense; only a toast appears.
            if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                // 是否分享还是点击进来的
                if (selectedExpense != null) {
                    // A passed expense is drawn at once from its own feedback lists and is then
                    // reloaded from the server, so the view is replaced with fresh data.
                    feedbackSummarys =selectedExpense.getFeedbackSummary();
                    feedbackHistorys =selectedExpense.getFeedbackHistory();
                    showExpDetail();
                    new GetPersonalExpInfoTask(selectedExpense.getId()).execute();
                } else {
                    new GetPersonalExpInfoTask(expenseId).execute();
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
            }
        }
    }
    /**
     * Runs after each successful load, so the layout choice and button labels follow the current
     * expense. It picks the four-button layout when rejection is allowed and the three-button one
     * otherwise. An isApprove or isQuestion flag of 0 shows the action label, and any other value
     * shows the cancel label. The casts require the second child of each button layout to be its
     * TextView.
     */
    private void initReplyLayout() {
        // 回复布局（点赞存疑回复）
        if (rejectable){
            ll_reply = (LinearLayout) findViewById(R.id.ll_reply_tab4);
            ll_like = (LinearLayout) findViewById(R.id.ll_like4);
            ll_zhiyi = (LinearLayout) findViewById(R.id.ll_zhiyi4);
            ll_comment = (LinearLayout) findViewById(R.id.ll_comment4);
            ll_reject=(LinearLayout)findViewById(R.id.ll_reject4);
        }else{
            ll_reply = (LinearLayout) findViewById(R.id.ll_reply_tab3);
            ll_like = (LinearLayout) findViewById(R.id.ll_like);
            ll_zhiyi = (LinearLayout) findViewById(R.id.ll_zhiyi);
            ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        }

        // 是否点赞按钮
        if (selectedExpense.getIsApprove() == 0) {
            ((TextView) (ll_like.getChildAt(1))).setText(R.string.label_like_2);
        } else {
            ((TextView) (ll_like.getChildAt(1))).setText(R.string.label_cancel);
        }
        // 是否存疑
        if (selectedExpense.getIsQuestion() == 0) {
            ((TextView) (ll_zhiyi.getChildAt(1))).setText(R.string.label_zhiyi);
        } else {
            ((TextView) (ll_zhiyi.getChildAt(1))).setText(R.string.label_cancel);
        }
        // The global layout listener is added on the first successful load only, so reloads do
        // not stack listeners on the same view tree.
        if (rlShareView == null) {
            rlShareView = (RelativeLayout) findViewById(R.id.rl_root_view);
            rlShareView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int preHeight = 0;

                @Override
                public void onGlobalLayout() {
                    // The root view is taller than this layout by whatever covers it, such as the
                    // keyboard. With a root of 1920px and this view at 1200px the difference is
                    // 720, above the 100 threshold, so the keyboard is hidden from the focused
                    // view.
                    int heightDiff = rlShareView.getRootView().getHeight() - rlShareView.getHeight();
                    System.out.println("height differ = " + heightDiff);
                    // Comparing with the previous difference means the keyboard is hidden once per
                    // size change, not on every layout pass that has the same size.
                    if (preHeight != heightDiff) {
                        preHeight = heightDiff;
                        if (heightDiff > 100) {
                            //”虚拟键盘“显示
                            if (getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                }
            });
        }

        // 点击事件
        iv_reply.setOnClickListener(this);
        // These listeners, including the reply icon's just above, are set only here, after
        // ll_reply has been found, so onClick can read ll_reply directly.
        ll_like.setOnClickListener(this);
        ll_zhiyi.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        if (ll_reject!=null){
            ll_reject.setOnClickListener(this);
        }
    }

    /**
     * Starts with the top section collapsed, matching isShowMore being false and the open label
     * set in initActionBar.
     */
    private void bindViews() {
        // 隐藏顶部折叠布局
        llShowMore.setVisibility(View.GONE);
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_pay_out_detail));
        // 左上角返回按钮
        setActionBarBackable(true);
        // 设置 显示返回箭头
        setActionBarBackIcon(R.drawable.back);
        // 右上角查看更多按钮
        setActionBarRightBtnVisible(true);
        setActionBarRightBtnText(getString(R.string.label_open));
        setOnRightBtnClickListener(new BaseActivity.OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                // 右上角按钮  显示更多/关闭
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    // The toggle changes only when a network is present. The label, the top
                    // section and the approval mark switch together, and only expanding sends a
                    // page-view event.
                    isShowMore = !isShowMore;
                    if (isShowMore) {
                        setActionBarRightBtnText(getString(R.string.label_close));
                        llShowMore.setVisibility(View.VISIBLE);
                        ivBusinessApproveStatus.setVisibility(View.VISIBLE);//业务审批装饰标记
                        PVManager.send(PayOutDetailActivity.this, "expense/detailExpand");
                    } else {
                        setActionBarRightBtnText(getString(R.string.label_open));
                        llShowMore.setVisibility(View.GONE);
                        ivBusinessApproveStatus.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
    }

    /**
     * 每次都需要做
     */
    public void onPause() {
        // Collapsing here means the action bar is closed whenever the user comes back to this
        // screen.
        super.onPause();
        //隐藏ReplyLayout
        hideLlReply();
    }

    /**
     * 取消支出
     */
    public class CancelExpenseTask extends AsyncTask<Integer, Void, ApiResponse<Integer>> {

        private ExpenseService mExpenseService;

        @Override
        protected ApiResponse<Integer> doInBackground(Integer... params) {
            // The service is created lazily on the worker thread, and the first execute argument
            // is passed to cancelExpense.
            if (mExpenseService == null) {
                mExpenseService = new ExpenseService();
            }
            return mExpenseService.cancelExpense(params[0]);
        }

        @Override
        protected void onPostExecute(ApiResponse<Integer> response) {

            super.onPostExecute(response);
            if (response != null) {
                // Success needs both a non-zero result and code 200; any other response shows the
                // server's own message.
                if (response.getResult() != 0 && "200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_cancel2_success);
                } else {
                    ToastUtils.showShort(getApplicationContext(), response.getMessage());
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }

    }

    /**
     * Loads one expense's detail by id. The id is kept in the task's own field, which shadows the
     * activity's expenseId, so a retry can reuse it.
     */
    public class GetPersonalExpInfoTask extends AsyncTask<Void, Void, ApiResponse<ExpenseDetail>> {

        private ExpenseService mExpenseService;
        private long expenseId;
        private ProgressDialog loadDialog;

        public GetPersonalExpInfoTask(long expenseId) {
            this.expenseId = expenseId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog cannot be cancelled by the user; it is dismissed when
            // onPostExecute runs. Each task keeps its own dialog, so overlapping loads each
            // dismiss theirs.
            loadDialog = new ProgressDialog(PayOutDetailActivity.this);
            loadDialog.setCancelable(false);
            loadDialog.setMessage(getResources().getString(R.string.toast_loading));
            loadDialog.show();
        }

        @Override
        protected ApiResponse<ExpenseDetail> doInBackground(Void... params) {

            if (mExpenseService == null) {
                mExpenseService = new ExpenseService();
            }
            // The id is sent to the service as a string.
            return mExpenseService.getPersonalExpDetail(String.valueOf(expenseId));
        }

        @Override
        protected void onPostExecute(ApiResponse<ExpenseDetail> response) {
            // The dialog is dismissed before any result handling, so it closes on success, error
            // and a null response alike.
            if (loadDialog != null && loadDialog.isShowing())
                loadDialog.dismiss();
            if (response != null) {
                if (response.getResult() != null && "200".equals(response.getCode())) {
                    if (response.getResult() != null) {
                        selectedExpense = response.getResult().getExpense();
                        // Only an allowReject of 1 enables rejection; any other value selects the
                        // three-button layout.
                        rejectable=selectedExpense.getAllowReject()==1;
                        feedbackHistorys = response.getResult().getFeedbackHistory();
                        feedbackSummarys = response.getResult().getFeedbackSummary();
                        // The fresh feedback lists are also stored on the expense, so it carries
                        // them when passed on to PictureDetailActivity.
                        selectedExpense.setFeedbackHistory(feedbackHistorys);
                        selectedExpense.setFeedbackSummary(feedbackSummarys);
                        // initReplyLayout must run before the share dialog, because the share
                        // handlers use rlShareView, which is first assigned there.
                        initReplyLayout();
                        showExpDetail();
                    }
                    if (isShare) {
                        showShareDialog();
                        isShare = false;
                    }
                } else if ("401".equals(response.getCode())) {//登陆超时
                    // A new task is handed to the token refresher because an AsyncTask instance
                    // can execute only once; after the refresh it reloads the same id.
                    new RefreshTokenTask(new OnTokenTimeOutListener(PayOutDetailActivity.this, new GetPersonalExpInfoTask(expenseId)), PayOutDetailActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), response.getMessage());
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }

    }

    /**
     * 显示分享面板
     */
    private void showShareDialog() {
        // Builds the share panel by showing an empty dialog and replacing its window content,
        // pinned to the bottom at full width.
        mAlertDialog = new AlertDialog.Builder(this);
        final AlertDialog dialog = mAlertDialog.show();
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(R.layout.layout_share);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both share choices pass rlShareView to ShareUtils.convertViewToBitmap before calling
        // shareToPlatform, and the panel closes after either choice.
        mWindow.findViewById(R.id.ll_wechat_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享微信好友
                ShareUtils.convertViewToBitmap(rlShareView);
                ShareUtils.shareToPlatform(PayOutDetailActivity.this, Wechat.NAME);
                dialog.dismiss();
            }
        });
        mWindow.findViewById(R.id.ll_wechat_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享微信朋友圈
                ShareUtils.convertViewToBitmap(rlShareView);
                ShareUtils.shareToPlatform(PayOutDetailActivity.this, WechatMoments.NAME);
                dialog.dismiss();
            }
        });

    }

    /**
     * 点击空白处隐藏softInput
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a view has focus, a touch only hides the keyboard and returns that call's result,
        // skipping the default handling; otherwise the default runs.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 分享函数
     */
    private void showShare() {
        // ShareSDK is initialised before the OnekeyShare panel is configured and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我是分享文本");
        oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }


    /**
     * Like, question and reject name lists grouped by type, taken from a passed expense or from
     * the latest load.
     */
    private ArrayList<FeedbackSummary> feedbackSummarys;
    /**
     * Comment thread for lvComment; a null or empty list hides the whole comment section.
     */
    private ArrayList<FeedbackHistory> feedbackHistorys;
    private ListView lvComment;
    private GridView gvPhoto;

    /**
     * 顶部折叠布局属性
     */
    private TextView tvUserName, tvAmount, tvExpCause,
            tvLikeName, tvQueryName, tvRejectName;
    private LinearLayout llLikeName, llQueryName,llRejectName;

    /**
     * mid布局属性
     */
    private TextView tvTime, tvCommune, tvProject, tvType, tvReceiver;

    /**
     * 显示详情
     */
    private void showExpDetail() {
        // A blank icon URL falls back to the default avatar.
        String imgUrl = selectedExpense.getIcon();
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImage(icon, imgUrl);
        } else {
            icon.setImageResource(R.drawable.default_avatar);
        }
        // A null or blank name leaves whatever text the view already has.
        if (selectedExpense.getCommentName() != null && selectedExpense.getCommentName().trim().length() > 0) {
            tvUserName.setText(selectedExpense.getCommentName());
        }
        double amount = selectedExpense.getExpenseAmount();
        // The amount goes through String.valueOf, so 12.5 shows as "12.5" and 100 as "100.0"
        // inside the label format.
        tvAmount.setText(String.format(getString(R.string.label_pay_money), String.valueOf(amount)));
        tvExpCause.setText(selectedExpense.getExpenseCause());
        // 加载图片
        if (selectedExpense.getInvoices() != null && selectedExpense.getInvoices().size() > 0) {
            // Collections.reverse reorders the list returned by getInvoices before it reaches the
            // adapter, so the grid shows the invoices in the opposite order.
            Collections.reverse(selectedExpense.getInvoices());
            // 显示发票
            if(selectedExpense.getInvoices().size() == 4) {
                // Exactly four invoices get a two-column grid whose width is half of the screen
                // width less 80dp. On a 1080px screen where dip2px gives 240 for 80dp, the width
                // is (1080 - 240) / 2 = 420px. Any other count keeps the layout's own columns and
                // width.
                gvPhoto.setNumColumns(2);
                //计算每张图片的大小 转成px
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((DisplayUtils.getScreenWidth(PayOutDetailActivity.this) - DisplayUtils.dip2px(PayOutDetailActivity.this, 80)) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);

                gvPhoto.setLayoutParams(layoutParams);
            }
            mAdapter = new PayOutPhotoAdapter(PayOutDetailActivity.this, selectedExpense.getInvoices());
            gvPhoto.setAdapter(mAdapter);
            // 点击图片
            gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap opens PictureDetailActivity with the tapped position and the whole
                    // expense.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("position", position);
                    bundle.putSerializable("expense", selectedExpense);
                    ActivityUtils.openPage(PayOutDetailActivity.this, bundle, PictureDetailActivity.class);
                }
            });
        }
        // expenseTime is in seconds and is multiplied by 1000 to get milliseconds.
        tvTime.setText(DateHelper.getDate(selectedExpense.getExpenseTime() * 1000, "yyyy年MM月dd日    HH:mm"));
        tvCommune.setText(selectedExpense.getCommuneName());
        tvProject.setText(selectedExpense.getProjectName());
        tvType.setText(selectedExpense.getExpenseCategoryName());
        tvReceiver.setText(selectedExpense.getReceiverName());
        // 业务审批装饰标识
        if (selectedExpense.getStatus() == 1) {
            // Statuses 1, 2 and 4 each pick a decoration drawable. Any other status clears the
            // image, which also removes a mark left by an earlier load, since the view is reused.
            ivBusinessApproveStatus.setImageResource(R.drawable.zhankai_chuli);
        } else if (selectedExpense.getStatus() == 2) {
            ivBusinessApproveStatus.setImageResource(R.drawable.zhankai_success);
        }else if (selectedExpense.getStatus()==4){
            ivBusinessApproveStatus.setImageResource(R.drawable.zhankai_bohui);
        } else {
            ivBusinessApproveStatus.setImageBitmap(null);
        }
        // 摘要（点赞的人，存疑的人）
        if (feedbackSummarys != null) {
            // Each summary type updates only its own row, so a type missing from the list leaves
            // that row as it was.
            for (FeedbackSummary fbs : feedbackSummarys) {
                if (fbs.getType() == 1) { // 点赞
                    if (fbs.getCommentNames() != null && fbs.getCommentNames().length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String name : fbs.getCommentNames()) {
                            sb.append(name).append("，");
                        }
                        // Each name is followed by a full-width comma and the last one is cut off,
                        // so names A and B become "A，B". The length check above ensures the
                        // builder is never empty when cut.
                        tvLikeName.setText(sb.substring(0, sb.length() - 1));
                        llLikeName.setVisibility(View.VISIBLE);
                    } else {
                        llLikeName.setVisibility(View.GONE);
                    }
                } else if (fbs.getType() == 3) { // 黄色存疑
                    if (fbs.getCommentNames() != null && fbs.getCommentNames().length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String name : fbs.getCommentNames()) {
                            sb.append(name).append("，");
                        }
                        tvQueryName.setText(sb.substring(0, sb.length() - 1));
                        llQueryName.setVisibility(View.VISIBLE);
                    } else {
                        llQueryName.setVisibility(View.GONE);
                    }
                }else if (fbs.getType()==4){//驳回
                    Log.i("TAG","---FEEDBACK_TYPE_REJECT-----");
                    if (fbs.getCommentNames() != null && fbs.getCommentNames().length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String name : fbs.getCommentNames()) {
                            sb.append(name).append("，");
                        }
                        tvRejectName.setText(sb.substring(0, sb.length() - 1));
                        llRejectName.setVisibility(View.VISIBLE);
                    } else {
                        llRejectName.setVisibility(View.GONE);
                    }
                }
            }
        }
        // 评论
        if (feedbackHistorys != null && feedbackHistorys.size() > 0) {
            // A new adapter is built on each call, replacing the old list and callback.
            ExpenseCommentAdapter adapter = new ExpenseCommentAdapter(this, feedbackHistorys);
            lvComment.setAdapter(adapter);
            adapter.setExpenseCommentCallback(new ExpenseCommentAdapter.OnExpenseCommentCallback() {

                @Override
                public void onItemClick(Long memberId, String replyUser) {
                    // Tapping a comment closes the action bar and stores the author's member id,
                    // so sendComment posts the next text as a reply to them.
                    hideLlReply();

                    // 评论者memberId
                    replyToId = memberId;
                    // showDialog resets the hint, so the reply hint is set after it.
                    mCommentDialog.showDialog();
                    mCommentDialog.setHint(new StringBuilder().append(getString(R.string.label_comment_reply)).append(replyUser).append("：").toString());
                }
            });
            llCommentRootLayout.setVisibility(View.VISIBLE);
        } else {
            llCommentRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示reply layout
     */
    private void showLlReply() {
        // Only a hidden layout is shown and animated, so a repeated call does not restart the
        // animation.
        if (ll_reply != null) {
            if (ll_reply.getVisibility() == View.GONE) {
                ll_reply.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_bottom_in);
                ll_reply.startAnimation(anim);
            }
        }
    }

    /**
     * 隐藏reply layout
     */
    private void hideLlReply() {
        if (ll_reply != null) {
            if (ll_reply.getVisibility() == View.VISIBLE) {
                // The slide-out animation starts before the view is set to GONE.
                // hideLlReplyWithOutAnim below skips the animation and is used by the question
                // button.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_bottom_out);
                ll_reply.startAnimation(anim);
                ll_reply.setVisibility(View.GONE);
            }
        }
    }
    private void hideLlReplyWithOutAnim() {
        if (ll_reply != null) {
            if (ll_reply.getVisibility() == View.VISIBLE) {
                ll_reply.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The plain ids and the ids ending in 4 share cases, so the three-button and four-button
        // layouts run the same handlers.
        switch (v.getId()) {
            case R.id.iv_reply:
                if (ll_reply.getVisibility() == View.VISIBLE) {//隐藏回复按钮
                    hideLlReply();
                } else if (ll_reply.getVisibility() == View.GONE) {//显示回复按钮
                    showLlReply();
                }
                break;
            case R.id.ll_like:
            case R.id.ll_like4:
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    hideLlReply();
                    // The current isApprove flag is sent with type 1, and the reload after success
                    // refreshes the button label from the server's data.
                    ExpenseReply lReply = new ExpenseReply();
                    lReply.setId(selectedExpense.getId());
                    lReply.setType(1);
                    lReply.setIsApprove(selectedExpense.getIsApprove());
                    new ReplyTask(lReply).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
            case R.id.ll_zhiyi:
            case R.id.ll_zhiyi4:
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    // The question action hides the bar without animation; its reply carries the
                    // current isQuestion flag with type 3.
                    hideLlReplyWithOutAnim();//没有动画
                    ExpenseReply qReply = new ExpenseReply();
                    qReply.setId(selectedExpense.getId());
                    qReply.setType(3);
                    qReply.setIsQuestion(selectedExpense.getIsQuestion());
                    new ReplyTask(qReply).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
            case R.id.ll_comment:
            case R.id.ll_comment4:
                hideLlReply();
                //显示评论界面
                mCommentDialog.setHint(R.string.label_comment);
                mCommentDialog.showDialog();
                break;
            case R.id.ll_reject4://单据驳回
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                   hideLlReply();
                    ExpenseReply rReply=new ExpenseReply();
                    rReply.setId(selectedExpense.getId());
                    // A reject reply carries only the expense id and type 4.
                    rReply.setType(4);
                    new ReplyTask(rReply).execute();
                }else{
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Created in initViews and shared by plain comments and replies; its hint shows which one is
     * being written.
     */
    private CommentDialog mCommentDialog; // 评论内容框


    private void sendComment(String content) {
        // Null or empty text is refused with a toast and leaves replyToId untouched, so a second
        // attempt still answers the same person.
        if (!StringUtils.IsNullOrEmpty(content)) {
            ExpenseReply cReply = new ExpenseReply();
            cReply.setId(selectedExpense.getId());
            cReply.setType(2);
            cReply.setComment(content);
            // replyTo is set only for a reply. Once the task starts, the id goes back to -1, so
            // the next comment is plain.
            if (replyToId != -1) {
                cReply.setReplyTo(replyToId);
            }
            new ReplyTask(cReply).execute();
            replyToId = -1;
        } else {
            ToastUtils.showShort(getApplicationContext(), getString(R.string.label_comment_cant_empty));
        }
    }

    /**
     * Posts one ExpenseReply and, on code 200, reloads the expense for types 1 to 4. The reply
     * object is kept so a token retry can resend it.
     */
    public class ReplyTask extends AsyncTask<Void, Void, ApiResponse> {

        private ExpenseReply reply;
        private ExpenseService mExpenseService;

        public ReplyTask(ExpenseReply reply) {
            this.reply = reply;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            if (mExpenseService == null) {
                mExpenseService = new ExpenseService();
            }
            return mExpenseService.expenseReply(reply);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (response != null) {
                if ("200".equals(response.getCode())) {
                    // 更新状态
                    if (1 == reply.getType()) {//点赞
                        new GetPersonalExpInfoTask(expenseId).execute();
                    } else if (3 == reply.getType()) {//存疑
                        Intent intent = new Intent();
                        intent.putExtra("expenseId", reply.getId());
                        // A successful question also sets result code 26 with the expense id,
                        // which the caller receives when this activity finishes.
                        setResult(26, intent);
                        new GetPersonalExpInfoTask(expenseId).execute();
                    } else if (2 == reply.getType()) {//评论
                        new GetPersonalExpInfoTask(expenseId).execute();
                    }else if (4==reply.getType()){//驳回
                        new GetPersonalExpInfoTask(expenseId).execute();
                        // The reject toast appears as soon as the reply succeeds, while the reload
                        // is still running.
                        ToastUtils.showShort(getApplicationContext(), R.string.label_reject_success);
                    }
                } else if ("401".equals(response.getCode())) { //登陆超时
                    // As with loading, a fresh ReplyTask wraps the same reply, since a finished
                    // AsyncTask cannot run again.
                    new RefreshTokenTask(new OnTokenTimeOutListener(PayOutDetailActivity.this, new ReplyTask(reply)), PayOutDetailActivity.this).execute();
                } else {
                    // Any other code shows a fixed failure text rather than the server's message.
                    ToastUtils.showShort(getApplicationContext(), R.string.label_comment_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }

    }

    /**
     * Read from the launch bundle in initData, defaulting to -1.
     */
    private long communeId = -1;


}
