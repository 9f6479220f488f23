/*
 * Builds the commune screen: a horizontal row of followed-member avatars above a list of the
 * user's communes, both filled from one background request to CommuneService. onCreate keeps the
 * host activity, onCreateView inflates and wires the views and builds the add-commune dialog, and
 * onActivityCreated then calls loadData. loadData starts a GetCommuneIndexInfoTask, whose
 * onPostExecute fills both sections, or on a "401" code hands a fresh task to a token refresh.
 * Detail and add screens are started for a result, and onActivityResult reloads the data when they
 * return with result code 5, 20 or 21.
 */
package com.renredex.cxbx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.UIUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.AddCommuneActivity;
import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.CreateCommuneActivity;
import com.renredex.cxbx.activity.FTFAddCommuneActivity;
import com.renredex.cxbx.activity.ScanActivity;
import com.renredex.cxbx.activity.SpeciaUserInfoActivity;
import com.renredex.cxbx.activity.StatisticalActivity;
import com.renredex.cxbx.adapter.MyJoinOrManageAdapter;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CommuneIndexInfo;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.UserCommune;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域
 */
public class CommuneFragment extends Fragment implements View.OnClickListener {

    // 区域数据
    private LinearLayout mGallery;
    /**
     * Holds the user's communes; hidden whenever the loaded list is null or empty.
     */
    private ListView lvCommuneList;

    /**
     * Shown in place of the list when there are no communes; tapping it opens the same add dialog
     * as the title-bar button.
     */
    private TextView tvNoneCommuneListTip;

    /**
     * Replaced on every successful load and read by the item click listener to resolve the tapped
     * row.
     */
    private MyJoinOrManageAdapter mAdapter;

    /**
     * Captured in onCreate, which runs before onCreateView, so the dialog, intents and toasts
     * built later can use it.
     */
    private Activity mActivity;

    /**
     * Wired to open statistics but hidden in initView, so it does nothing until something makes it
     * visible.
     */
    private Button btnStatistical;

    /**
     * Fallback avatar for members whose icon string is empty.
     */
    private int mImageId = R.drawable.ic_user_1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    private View rootView;
    private Dialog mAddCommuneDialog;
    private View lvBottomLine;

    /**
     * The layout is inflated with a null parent, so the root's XML layout params are not applied;
     * the lint warning about this is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_commune, null);

        // Views must be found before the dialog is built and before the first load posts results
        // into them.
        initView();

        initAddCommuneDialog();

        return rootView;
    }

    private void initView() {
        //统计
        btnStatistical = (Button) rootView.findViewById(R.id.btn_left);
        btnStatistical.setText(R.string.label_commune_stat);
        btnStatistical.setOnClickListener(this);
        btnStatistical.setVisibility(View.GONE);
        TextView title = (TextView) rootView.findViewById(R.id.tv_titlebar);
        title.setText(R.string.label_commune);
        ImageButton ibAdd = (ImageButton) rootView.findViewById(R.id.ib_more);
        ibAdd.setImageResource(R.drawable.ic_menu_add);
        ibAdd.setOnClickListener(this);
        // 头像gallery
        mGallery = (LinearLayout) rootView.findViewById(R.id.avatar_gallery);

        lvCommuneList = (ListView) rootView.findViewById(R.id.lv_commune_list);
        lvCommuneList.setFocusable(false);

        tvNoneCommuneListTip = (TextView) rootView.findViewById(R.id.tv_tip_commune_list_none);
        tvNoneCommuneListTip.setOnClickListener(this);

        lvBottomLine = rootView.findViewById(R.id.lv_commune_list_bottom_line);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here rather than in onCreate ensures rootView and all its child views already
        // exist when onPostExecute updates them.
        loadData();
    }

    /**
     * 加载区域信息
     */
    public void loadData() {
        // A new task is built for each call because an AsyncTask instance can only be executed
        // once; without a connection only a toast is shown and the current views stay as they are.
        if (HttpUtils.isNetworkConnected(mActivity)) {
            GetCommuneIndexInfoTask task = new GetCommuneIndexInfoTask();
            task.execute();
            return;
        }
        ToastUtils.showShort(mActivity, R.string.toast_no_network_connected);
    }

    /**
     * 隐藏特殊提示
     */
    private void hideSpecial() {
        mGallery.setVisibility(View.GONE);
        // The scroll container and tip are looked up on each call rather than stored in fields.
        rootView.findViewById(R.id.hsv_special).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_tips_special).setVisibility(View.GONE);
    }

    /**
     * 显示特殊提示
     */
    private void showSpecial() {
        mGallery.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.hsv_special).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_tips_special).setVisibility(View.VISIBLE);
    }

    /**
     * 初始化特殊关注View
     */
    private void initAttentionView(List<Member> mData) {
        // A null or empty list hides the avatar strip, its scroll container and its tip together.
        if (mData == null || mData.size() == 0) {
            hideSpecial();
            return;
        }
        showSpecial();
        // Clearing first keeps a reload from appending a second set of avatars after the old ones.
        mGallery.removeAllViews();

        for (int i = 0; i < mData.size(); i++) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.avatar_gallery_item, mGallery, false);
            // Five items fit across the screen after 24dp of margin; for example, a 1080px screen
            // at density 3 gives (1080 - 72) / 5 = 201px per item, using integer division.
            view.setLayoutParams(new LinearLayout.LayoutParams((UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(getActivity(), 24)) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 头像
            final Member attention =  mData.get(i);
            final CircleImageView userHead = (CircleImageView) view.findViewById(R.id.img_avatar);
            // The avatar size is a fixed 125 by 125 pixels, not scaled by density.
            userHead.setLayoutParams(new FrameLayout.LayoutParams(125, 125));
            if (!TextUtils.isEmpty(attention.getIcon())) {
                ImageUtils.loadImage(userHead, attention.getIcon());
            } else {
                userHead.setImageResource(mImageId);
            }
            userHead.setTag(attention.getId());
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Only the member's id is passed, under the key "member"; request code 5 is
                    // used for this screen.
                    bundle.putSerializable("member", attention.getId());
                    Intent intent = new Intent(mActivity, SpeciaUserInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 5);
                }
            });

            // 消息数目
            TextView tvCount = (TextView) view.findViewById(R.id.tv_message_count);
            // The message badge in the shared item layout is always hidden here.
            tvCount.setVisibility(View.GONE);

            // 姓名
            TextView tvName = (TextView) view.findViewById(R.id.tv_nickname);
            tvName.setText(attention.getNickName());
            mGallery.addView(view);
        }
    }

    /**
     * 初始化区域View
     */
    private void initCommuneListView(List<UserCommune> mData) {
        // With no communes, the list and its bottom line are hidden and the tip is shown, which
        // the user can tap to add one.
        if (mData == null || mData.size() == 0) {
            lvCommuneList.setVisibility(View.GONE);
            lvBottomLine.setVisibility(View.GONE);
            tvNoneCommuneListTip.setVisibility(View.VISIBLE);
            return;
        }
        tvNoneCommuneListTip.setVisibility(View.GONE);
        lvBottomLine.setVisibility(View.VISIBLE);
        lvCommuneList.setVisibility(View.VISIBLE);
        // A fresh adapter is created for each load rather than updating the previous one.
        mAdapter = new MyJoinOrManageAdapter(mActivity, mData);
        lvCommuneList.setAdapter(mAdapter);
        lvCommuneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(mActivity, CommuneDetailActivity.class);
                // Both guards skip the navigation silently if no adapter is set or the row has no
                // item.
                if (mAdapter != null) {
                    UserCommune itemCommune = mAdapter.getItem(position);
                    if (itemCommune != null) {
                        intent.putExtra("communeId", itemCommune.getId());
                        intent.putExtra("communeName", itemCommune.getName());
                        startActivityForResult(intent, 5);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by the returned result code, not the request code; 5, 20 and 21 all
        // trigger a full reload, and any other code leaves the screen unchanged.
        switch (resultCode) {
            case 5:
                loadData();
                break;
            case 20:
                loadData();
                break;
            case 21:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The statistics screen is opened with type "c"; the add button and the empty-list tip
        // share the dialog branch.
        switch (v.getId()) {
            case R.id.btn_left:
                Bundle bundle = new Bundle();
                bundle.putString("type", "c");
                ActivityUtils.openPage(mActivity, bundle, StatisticalActivity.class);
                break;
            case R.id.ib_more:
            case R.id.tv_tip_commune_list_none:
                mAddCommuneDialog.show();
                break;
        }
    }

    /**
     * 获取区域首页信息
     *
     */
    private class GetCommuneIndexInfoTask extends AsyncTask<Void, Void, ApiResponse<CommuneIndexInfo>> {

        /**
         * Created lazily on the background thread, once per task instance.
         */
        private CommuneService mCommuneService;

        @Override
        protected ApiResponse<CommuneIndexInfo> doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.getCommuneIndexInfo();
        }

        @Override
        protected void onPostExecute(ApiResponse<CommuneIndexInfo> response) {
            // A null response shows a server-error toast; a "200" code with a result fills both
            // sections; any other code, or "200" with no result, changes nothing.
            if (response != null) {
                if ("200".equals(response.getCode()) && response.getResult() != null) {
                    CommuneIndexInfo communeIndexInfo = response.getResult();
                    // 重点关注
                    ArrayList<Member> attentions = communeIndexInfo.getAttentions();
                    // 我的区域&我管理的区域列表
                    ArrayList<UserCommune> userCommunes = communeIndexInfo.getUserCommunes();

                    // 初始化重点关注View
                    initAttentionView(attentions);
                    // 初始化区域列表View
                    initCommuneListView(userCommunes);
                } else if ("401".equals(response.getCode())) {
                    // 刷新token后重新获取区域首页信息
                    new RefreshTokenTask(new OnTokenTimeOutListener(mActivity, new GetCommuneIndexInfoTask()), mActivity).execute();
                }
            } else {
                ToastUtils.showShort(mActivity, R.string.toast_server_error);
            }
        }
    }

    private void initAddCommuneDialog() {
        // The dialog is built once per view creation and reused by every tap on the add button or
        // the tip.
        mAddCommuneDialog = new Dialog(mActivity,R.style.addCommuneDialog);
        // This local rootView shadows the field, so the lookups below search the dialog's layout,
        // not the fragment's.
        View rootView =  getActivity().getLayoutInflater().inflate(R.layout.dialog_add_commune, null);
        mAddCommuneDialog.setContentView(rootView);
        mAddCommuneDialog.setCanceledOnTouchOutside(true); // 点击外部区域关闭
        Window dialogWindow = mAddCommuneDialog.getWindow();
        // The attributes are fetched here and written back near the end, after gravity and size
        // are set.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the dialog to the top-right corner, under the add button.
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        rootView.findViewById(R.id.ll_add_scan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before navigating; all four add options use request code
                // 20.
                mAddCommuneDialog.dismiss();
                Intent intent = new Intent(mActivity, ScanActivity.class);
                startActivityForResult(intent, 20);
            }
        });
        rootView.findViewById(R.id.ll_add_create).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAddCommuneDialog.dismiss();
                Intent intent = new Intent(mActivity, CreateCommuneActivity.class);
                startActivityForResult(intent, 20);
            }
        });
        rootView.findViewById(R.id.ll_add_f2fcreate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAddCommuneDialog.dismiss();
                Intent intent = new Intent(mActivity, FTFAddCommuneActivity.class);
                startActivityForResult(intent, 20);
            }
        });

        rootView.findViewById(R.id.ll_add_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAddCommuneDialog.dismiss();
                Intent intent = new Intent(mActivity, AddCommuneActivity.class);
                startActivityForResult(intent, 20);
            }
        });
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.addCommuneDialogAnim);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
    }

}
