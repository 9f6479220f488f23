/*
 * Shows one member's profile and expense list, and lets the viewer add or remove a
 * special-attention mark on that member. onCreate wires the views, then initData reads the member
 * id from the intent and starts a metadata request. Its result fills the name, avatar and commune
 * list, and then starts the expense request. Picking a commune in the drop-down, or a status in
 * the filter menu, runs the expense request again from the shared fields memberId, pager,
 * communeId and status. On a "401" code, each of the four AsyncTask subclasses passes a new copy
 * of itself to a token-refresh task.
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.DateHelper;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.UIUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.SpecialCommuneAdapter;
import com.renredex.cxbx.adapter.SpecialExpenseAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.AttentionExpInfo;
import com.renredex.cxbx.model.CommuneDetail;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.MemberMeta;
import com.renredex.cxbx.service.ExpenseService;
import com.renredex.cxbx.service.UserService;
import com.renredex.cxbx.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 特别关注人详细信息
 */
public class SpeciaUserInfoActivity extends Activity implements View.OnClickListener {

    /** 用户头像 */
    private CircleImageView mUserHead;

    /** 用户名 */
    private TextView tvUserName;

    /** 日期 */
    private TextView tvTimeLine;

    /** 支出内容 */
    private PullToRefreshListView lvExpense;

    /** 支出适配器 */
    private SpecialExpenseAdapter mAdapter;

    /** 创建时间 */
    private TextView tvCreateTime;

    /** 空状态布局 */
    private RelativeLayout rlEmptyTop;

    /** 按钮布局 */
    private LinearLayout llAttention;

    /** 加特别关注 */
    private TextView tvAddSpecail;

    /** icon */
    private ImageView ivAddSpecail;

    /** 空列表提示 */
    private TextView empetyExpense;

    /** 加载进度条 */
    private ProgressDialog loadDialog;

    /** 公社适配器 */
    private SpecialCommuneAdapter communeAdapter;

    /** mExpenses */
    private List<Expense> mExpenses;

    /** 状态 */
    private int status;

    /** memberId */
    private long memberId;

    /** 公社布局 */
    private LinearLayout llAll;


    /** 公社列表 */
    private ArrayList<CommuneDetail> communes;

    /** 公社Id */
    private long communeId;

    /** pager */
    private int pager;

    /** title */
    private TextView title;

    /** 是否被特别关注 */
    private boolean isAttention;

    /**
     * status -1 and communeId -1 match the "all" filter item and the "all" commune entry added in
     * GetMemberMetaTask, so the first expense request asks for everything. pager starts at 1 and
     * nothing in this class changes it.
     */
    public SpeciaUserInfoActivity() {
        communes = new ArrayList<CommuneDetail>();
        mExpenses = new ArrayList<Expense>();
        status = -1;
        communeId = -1;
        pager = 1;
        isAttention = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. The layout supplies its own title
        // bar, which initActionBar reads.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_special_user_info);

        // initView must run before initData, because the tasks that initData starts write into
        // views and adapters that initView creates.
        initView();
        initData();
    }


    /**
     * Reads the "member" long extra and starts GetMemberMetaTask. With no network it only shows a
     * toast, and memberId stays 0. A null extras bundle, or a missing id, throws
     * IllegalArgumentException out of onCreate. A null intent requests nothing.
     */
    private void initData() {
        // 初始化网络数据
        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
            // 获取intent数据
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();

                if (bundle == null) {
                    throw new IllegalArgumentException("Bundle is null");
                }
                // The -1 default tells a missing extra apart from a real id, and the check below
                // rejects it.
                memberId = bundle.getLong("member", -1);

                if (memberId == -1) {
                    throw new IllegalArgumentException("memberId is error");
                }

                // 请求用户信息
                new GetMemberMetaTask(String.valueOf(memberId)).execute();

            }

        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
        }
    }


    /**
     * 检查是否为本人，本人不显示关注按钮
     */
    private void checkIsSelf(long member) {
        // The logged-in user's id comes from the static ChengXieApp.userInfo. When the ids match,
        // the whole attention button layout is hidden.
        if (member == ChengXieApp.userInfo.getId()) {
            llAttention.setVisibility(View.GONE);
        } else {
            llAttention.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the adapter to mExpenses once. Later updates must therefore change that same list in
     * place and call notifyDataSetChanged, as refreshUI does.
     */
    private void initView() {

        // 初始化ActionBar
        initActionBar();

        // lvExpense is a pull-to-refresh wrapper, so the background colour is set on the inner
        // list returned by getRefreshableView. No refresh listener is attached here.
        lvExpense = (PullToRefreshListView) findViewById(R.id.lv_expense);
        // 设置lvExpense背景色
        lvExpense.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.general_bg));
        // 设置lvExpense不获焦
        lvExpense.setFocusable(false);

        // 设置适配器
        mAdapter = new SpecialExpenseAdapter(this, mExpenses);
        lvExpense.setAdapter(mAdapter);

        // 公社布局
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        // The network check guards opening the picker, because choosing an entry starts an expense
        // request at once.
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断网络
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {

                    chooseCommune();

                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });

        // 用户名
        tvUserName = (TextView) findViewById(R.id.tv_user_name);

        // 头像
        mUserHead = (CircleImageView) findViewById(R.id.civ_add);

        // 空布局
        rlEmptyTop = (RelativeLayout) findViewById(R.id.rl_empty_top);

        // 线
        tvTimeLine = (TextView) findViewById(R.id.tv_time_line);

        // 空提示
        empetyExpense = (TextView) findViewById(R.id.tv_hint);
        // The empty-state header and the time line stay hidden until refreshUI decides which one
        // to show from the loaded list.
        rlEmptyTop.setVisibility(View.GONE);
        tvTimeLine.setVisibility(View.GONE);

        // 创建时间
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);

        // 加特别关注按钮
        llAttention = (LinearLayout) findViewById(R.id.ll_add_special);
        tvAddSpecail = (TextView) findViewById(R.id.tv_add_special);
        ivAddSpecail = (ImageView) findViewById(R.id.iv_add_special);
        // Chooses the request from isAttention, which holds the last answer from the server: true
        // sends a remove, false sends an add. Each task's success branch then flips the button
        // state.
        llAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断网络
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {

                    if (isAttention) {
                        new RemoveAttentionTask(memberId).execute();
                    } else {

                        new AddAttentionTask(memberId).execute();
                    }

                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });

    }


    /**
     * 选择公社列表
     */
    private void chooseCommune() {

        // Builds a drop-down below llAll that lists communes, with "all" first once
        // GetMemberMetaTask has filled the list. A new adapter is made on each open and kept in
        // communeAdapter so GetMemberMetaTask can notify it.
        View contentView = View.inflate(this, R.layout.layout_commune_list, null);
        ListView lvCommune = (ListView) contentView.findViewById(R.id.lv_commune);


        // 设置适配器
        communeAdapter = new SpecialCommuneAdapter(this, communes);
        lvCommune.setAdapter(communeAdapter);


        int communeCount = communeAdapter.getCount();
        // The height grows with the entry count. For example, 3 entries give 3 × 48 = 144 dp,
        // which UIUtils.dip2px converts to pixels. The width is a fixed 800 pixels, and an empty
        // communes list gives a height of 0.
        int itemHeight = 48;
        int WIDTH = 800;
        int HEIGHT = UIUtils.dip2px(this, communeCount * itemHeight);


        final PopupWindow popupWindow = new PopupWindow(contentView, WIDTH, HEIGHT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older Android versions, a PopupWindow needs a non-null background before outside
        // touches and Back can dismiss it. Together with focusable and outside-touchable, this
        // lets the drop-down close that way.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(llAll, 0, 0);

        // 设置Item的点击
        lvCommune.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Shows the chosen name in the title and stores its id in communeId (-1 for
                // "all"). It then reloads expenses with the current status and pager. No network
                // check runs here apart from the one done when the picker opened.
                String name = communeAdapter.getItem(position).getName();
                title.setText(name);
                communeId = communeAdapter.getItem(position).getId();

                // 更新数据
                new GetAttentionExpTask(String.valueOf(memberId), String.valueOf(pager),
                        String.valueOf(communeId), String.valueOf(status)).execute();

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });


    }


    /**
     * 初始化Actionbar
     */
    private void initActionBar() {
        // title is kept in a field because chooseCommune rewrites it with the chosen commune name.
        ImageButton back = (ImageButton) findViewById(R.id.btn_left);
        RelativeLayout filter = (RelativeLayout) findViewById(R.id.rl_filter);
        title = (TextView) findViewById(R.id.tv_titlebar);


        // 返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 5 reaches the caller only through this button. The system Back key
                // finishes without setting a result.
                setResult(5);
                finish();
            }
        });

        // 过滤
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu pop = new PopupMenu(SpeciaUserInfoActivity.this, v);
                pop.getMenuInflater().inflate(R.menu.menu_pay_out_status, pop.getMenu());

                // Setting the listener after show still works, because items can only be clicked
                // later.
                pop.show();
                // 添加监听
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps menu items to the status codes sent to the server: all -1,
                        // un_submit 0, handle 1, success 2, reject 4. Any other id keeps the
                        // previous status. The reload below keeps the current communeId, so both
                        // filters combine.
                        switch (item.getItemId()) {
                            case R.id.all:
                                status = -1;
                                break;
                            case R.id.un_submit:
                                status = 0;
                                break;
                            case R.id.handle:
                                status = 1;
                                break;
                            case R.id.success:
                                status = 2;
                                break;
                            case R.id.reject:
                                status = 4;
                                break;
                        }

                        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                            // 获取数据
                            new GetAttentionExpTask(String.valueOf(memberId), String.valueOf(pager), String.valueOf(communeId),
                                    String.valueOf(status)).execute();
                        } else {
                            ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                        }

                        // Returning false tells PopupMenu that this listener did not consume the
                        // click.
                        return false;
                    }
                });
            }
        });
    }


    /**
     * 更新ui界面
     */
    private void refreshUI() {
        // 判断集合长度
        if (mExpenses.size() > 0) {
            // A non-empty list shows the list and the time line, and hides every empty-state view,
            // including the date label.
            empetyExpense.setVisibility(View.GONE);
            rlEmptyTop.setVisibility(View.GONE);
            tvCreateTime.setVisibility(View.GONE);
            tvTimeLine.setVisibility(View.VISIBLE);
            lvExpense.setVisibility(View.VISIBLE);
        } else {
            // An empty list hides the list and the time line, and shows the empty header with
            // today's date formatted into R.string.label_day.
            tvTimeLine.setVisibility(View.GONE);
            lvExpense.setVisibility(View.GONE);
            rlEmptyTop.setVisibility(View.VISIBLE);
            empetyExpense.setVisibility(View.VISIBLE);
            // 显示创建时间
            tvCreateTime.setText(String.format(getString(R.string.label_day), DateHelper.getToday()));
            tvCreateTime.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, so the adapter also drops its rows when a reload comes back
        // empty.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 更新加特别关注按钮
     */
    private void updateAddSpecailBtn(boolean show) {
        // Runs after each successful expense load and after each add or remove. It re-applies
        // checkIsSelf first, so the button stays hidden for the logged-in user. true shows the
        // cancel label without the icon; false shows the add label with the icon.
        checkIsSelf(memberId);
        isAttention = show;
        if (isAttention) {
            ivAddSpecail.setVisibility(View.GONE);
            tvAddSpecail.setText(R.string.label_special_cancel);
        } else {
            tvAddSpecail.setText(R.string.label_special);
            ivAddSpecail.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Required by View.OnClickListener but empty, because each view here has its own anonymous
     * listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        // Umeng's MobclickAgent counts page sessions from the paired onResume and onPause calls
        // below.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);

    }


    // ===========================================Tasks===============================


    /**
     * GetMemberMetaTask
     */
    private class GetMemberMetaTask extends AsyncTask<Void, Void, ApiResponse<MemberMeta>> {

        /**
         * Holds the id as a String and hides the activity's long memberId inside this task. Both
         * the request and the 401 rebuild use this copy.
         */
        private String memberId;

        public GetMemberMetaTask(String memberId) {
            this.memberId = memberId;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ApiResponse<MemberMeta> doInBackground(Void... params) {
            // Runs on a background thread. A null response is reported in onPostExecute as a
            // server error.
            return new ExpenseService().getMemberMeta(memberId);
        }

        @Override
        protected void onPostExecute(ApiResponse<MemberMeta> result) {


            if (result != null) {
                // Success needs code "200" and a non-null payload. A "200" without a payload falls
                // through to the failure toast.
                if (result.getResult() != null && "200".equals(result.getCode())) {

                    // 获取用户数据
                    MemberMeta memberMeta = result.getResult();
                    if (memberMeta != null) {

                        // Only index 0 of the member's communes is used for the display name;
                        // one who shares no commune shows his nickname.
                        String communeName = memberMeta.getCommunes() == null || memberMeta.getCommunes().isEmpty()
                                ? null : memberMeta.getCommunes().get(0).getCommentName();

                        if (!TextUtils.isEmpty(communeName)) {
                            tvUserName.setText(communeName);
                        } else {
                            tvUserName.setText(memberMeta.getMember().getNickName());
                        }

                        // 加载头像
                        ImageUtils.loadImage(mUserHead, memberMeta.getMember().getIcon());

                        // A null commune list is replaced by a new empty list, so the "all" entry
                        // can still be inserted at index 0.
                        List<CommuneDetail> commune = memberMeta.getCommunes();
                        if (commune == null) {
                            commune = new ArrayList<CommuneDetail>();
                        }

                        // 添加全部
                        CommuneDetail allEntry = new CommuneDetail();
                        // Id -1 equals the default communeId, so choosing "all" sends the same -1
                        // as the first load. For example, a member in two communes gives the list
                        // [all, c1, c2].
                        allEntry.setId(-1);
                        allEntry.setName(getString(R.string.label_all));
                        commune.add(0, allEntry);

                        // Appends to the shared communes list, which the picker's adapter reads
                        // when chooseCommune opens it.
                        communes.addAll(commune);
                        // communeAdapter stays null until the picker has been opened once, so the
                        // notify only runs after that.
                        if (communeAdapter != null) {
                            communeAdapter.notifyDataSetChanged();
                        }


                        // 请求支出列表
                        new GetAttentionExpTask(String.valueOf(memberId), String.valueOf(pager), String.valueOf(communeId),
                                String.valueOf(status)).execute();
                    }


                } else if ("401".equals(result.getCode())) {
                    // 如果token过期，刷新token
                    new RefreshTokenTask(new OnTokenTimeOutListener(SpeciaUserInfoActivity.this, new GetMemberMetaTask(memberId)),
                            SpeciaUserInfoActivity.this).execute();

                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }

        }
    }


    /**
     * GetAttentionExpList
     */
    private class GetAttentionExpTask extends AsyncTask<Void, Void, ApiResponse<AttentionExpInfo>> {

        /**
         * The request parameters are kept as strings, so the 401 branch can rebuild exactly the
         * same request.
         */
        private String memberId;
        private String pager;
        private String communeId;
        private String status;

        public GetAttentionExpTask(String memberId, String pager, String communeId, String status) {
            this.memberId = memberId;
            this.pager = pager;
            this.communeId = communeId;
            this.status = status;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread and creates a new dialog on each execution, overwriting
            // loadDialog. onPostExecute dismisses whichever dialog the field holds at that moment.
            // Cancelable lets the user hide the dialog while the request keeps running.
            loadDialog = new ProgressDialog(SpeciaUserInfoActivity.this);
            loadDialog.setCancelable(true);
            loadDialog.setMessage(getResources().getString(R.string.toast_loading));
            loadDialog.show();


        }

        @Override
        protected ApiResponse<AttentionExpInfo> doInBackground(Void... params) {
            return new ExpenseService().getAttentionExpList(memberId, pager, communeId, status);
        }

        @Override
        protected void onPostExecute(ApiResponse<AttentionExpInfo> result) {
            // The dialog is dismissed before the result is checked, so it closes on every outcome.
            loadDialog.dismiss();
            if (result != null) {
                if (result.getResult() != null && result.getCode().equals("200")) {
                    AttentionExpInfo attentionExpInfo = result.getResult();

                    // 更新关注按钮状态
                    updateAddSpecailBtn(attentionExpInfo.getAttention() == 1 ? true
                            : false);

                    // A null expense list leaves the current rows and views unchanged. Otherwise
                    // mExpenses is refilled in place, so the adapter keeps its reference, and the
                    // views are updated.
                    ArrayList<Expense> expenses = attentionExpInfo.getExpenses();
                    if (expenses != null) {
                        mExpenses.clear();
                        mExpenses.addAll(expenses);
                        refreshUI();
                    }
                } else if ("401".equals(result.getCode())) {
                    // 如果token过期，刷新token
                    new RefreshTokenTask(new OnTokenTimeOutListener(SpeciaUserInfoActivity.this,
                            new GetAttentionExpTask(memberId, pager, communeId, status)),
                            SpeciaUserInfoActivity.this).execute();

                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }

    /**
     * AddAttentionTask
     */
    private class AddAttentionTask extends AsyncTask<Void, Void, ApiResponse<String>> {

        /**
         * Hides the activity's memberId inside this task and is copied into the 401 rebuild.
         */
        private long memberId;

        private AddAttentionTask(long memberId) {
            this.memberId = memberId;
        }

        @Override
        protected ApiResponse<String> doInBackground(Void... params) {
            // Asks UserService to add the attention mark for this member on a background thread.
            return new UserService().addAttention(memberId);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> result) {
            if (result != null) {
                if (result.getCode().equals("200")) {
                    // On "200" the button switches straight to the cancel state from the response
                    // code, without reloading the expense list.
                    updateAddSpecailBtn(true);
                } else if ("401".equals(result.getCode())) {
                    // 如果token过期，刷新token
                    new RefreshTokenTask(new OnTokenTimeOutListener(SpeciaUserInfoActivity.this,
                            new AddAttentionTask(memberId)),
                            SpeciaUserInfoActivity.this).execute();

                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }


    /**
     * RemoveAttentionTask
     */
    private class RemoveAttentionTask extends AsyncTask<Void, Void, ApiResponse<String>> {


        private long memberId;

        private RemoveAttentionTask(long memberId) {

            this.memberId = memberId;
        }


        @Override
        protected ApiResponse<String> doInBackground(Void... params) {
            // Mirrors AddAttentionTask, but calls removeAttention for the same member id.
            return new UserService().removeAttention(memberId);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> result) {
            if (result != null) {
                if (result.getCode().equals("200")) {

                    // On "200" the button goes back to the add state, with the icon shown again.
                    updateAddSpecailBtn(false);
                } else if ("401".equals(result.getCode())) {
                    // 如果token过期，刷新token
                    new RefreshTokenTask(new OnTokenTimeOutListener(SpeciaUserInfoActivity.this,
                            new RemoveAttentionTask(memberId)),
                            SpeciaUserInfoActivity.this).execute();

                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }


}
