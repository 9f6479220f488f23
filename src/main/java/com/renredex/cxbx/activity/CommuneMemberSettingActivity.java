/*
 * Shows a commune's members in a grid, either all of them or only those whose ids are in a
 * followed-ids list. In both cases a trailing null entry is added as the add slot. initData builds
 * showMembers from the intent extras, and initCommuneGalleryView hands that list to
 * CommuneMemberSetAdapter. The action-bar right button toggles the adapter's edit flag. The
 * adapter's add callback opens the QR-code page in member mode, or ChangeBossActivity in followed
 * mode. The ids ChangeBossActivity returns rebuild showMembers in onActivityResult, and the grid
 * is then given a new adapter.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.CommuneMemberSetAdapter;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.model.Member;

import java.util.ArrayList;

public class CommuneMemberSettingActivity extends BaseActivity {

    /**
     * Values of showType. They choose which members are shown, the action-bar title, and what the
     * add slot opens.
     */
    public static final int SHOW_2_MEMBER_SETTING = 0;
    public static final int SHOW_2_ATTENTION_SETTING = 1;

    private GridView gvMember;
    private CommuneMemberSetAdapter mAdapter;
    /**
     * Ids of followed members; their order sets the order of showMembers. It is rebuilt from the
     * grid before the picker opens and replaced by the picker's result.
     */
    private ArrayList<Long> attentionIds;
    /**
     * Full member list from the intent, replaced by an empty list when the extra is missing. It is
     * the lookup source for every id match in this class.
     */
    private ArrayList<Member> members;
    /**
     * List handed to the adapter; once initData has run with extras, its last element is the null
     * add slot.
     */
    private ArrayList<Member> showMembers = new ArrayList<Member>();
    private String communeName;
    /**
     * Stays -1 when the "communeId" extra is missing.
     */
    private long communeId;
    // 标记进入页面的类型 0 展示成员设置页面，1 展示特别关注页面
    private int showType;

    /**
     * Read from the "showEdit" extra, default 0.
     */
    private int memberUpdate;
    // 标识是否处于编辑状态
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commune_member_setting);
        initView();
        // initData must run before initActionBar and initCommuneGalleryView, since both read
        // showType, memberUpdate and showMembers set here.
        initData();
        initActionBar();
        initCommuneGalleryView();
    }

    private void initView() {
        gvMember = (GridView) findViewById(R.id.gv_commune_members);
    }

    /**
     * Nothing here runs without extras, so in that case showMembers stays empty, with no add slot.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            communeName = bundle.getString("communeName");
            showType = bundle.getInt("showType", CommuneMemberSettingActivity.SHOW_2_MEMBER_SETTING);
            communeId = bundle.getLong("communeId", -1);
            memberUpdate = bundle.getInt("showEdit", 0);
            // Unchecked casts: the extras must hold ArrayLists of Member and Long, or reading
            // their elements fails with a ClassCastException.
            members = (ArrayList<Member>) bundle.getSerializable("members");
            attentionIds = (ArrayList<Long>) bundle.getSerializable("attentionIds");
            // 处理成员信息
            if (members == null) {
                members = new ArrayList<Member>();
            }
            // 显示非添加的控件
            if (showType == CommuneMemberSettingActivity.SHOW_2_MEMBER_SETTING) {
                showMembers.addAll(members);
            } else if (showType == CommuneMemberSettingActivity.SHOW_2_ATTENTION_SETTING) {
                if (attentionIds != null) {
                    // Matches each followed id against members in followed-list order. For
                    // example, ids [7, 3] with members 3, 5, 7 give [m7, m3], and then the null
                    // slot. An id with no matching member is dropped.
                    for (long id : attentionIds) {
                        for (Member m : members) {
                            if (id == m.getId()) {
                                showMembers.add(m);
                                break;
                            }
                        }
                    }
                }
            }
            // 添加新成员按钮
            showMembers.add(null);
        }
    }

    private void initActionBar() {

        // Any showType other than member setting gets the followed-members title.
        if (showType == CommuneMemberSettingActivity.SHOW_2_MEMBER_SETTING) {
            setActionBarTitle(getString(R.string.label_commune_members_setting));
        } else {
            setActionBarTitle(getString(R.string.label_special_guys));
        }
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        // Only memberUpdate == 1 shows the edit button; any other value hides it.
        setActionBarRightBtnVisible(memberUpdate == 1);
        setActionBarRightBtnText(getResources().getString(R.string.label_edit));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                // Both entering and leaving edit mode need a network connection; offline, only a
                // toast is shown and isEdit stays unchanged.
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    if (!isEdit) {
                        // The button label, isEdit and the adapter's flag change together, so the
                        // label always names the next action.
                        if (mAdapter != null) {
                            // 处于编辑状态，设置标题为完成
                            setActionBarRightBtnText(getResources().getString(R.string.label_done));
                            isEdit = true;
                            mAdapter.setEdit(isEdit);
                        }
                    } else {
                        if (mAdapter != null) {
                            // 结束编辑，状态为编辑
                            setActionBarRightBtnText(getResources().getString(R.string.label_edit));
                            isEdit = false;
                            mAdapter.setEdit(isEdit);
                        }
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
    }

    /**
     * Called from onCreate and again after each picker result. It passes the current isEdit, so a
     * rebuilt adapter keeps the edit state.
     */
    private void initCommuneGalleryView() {
        mAdapter = new CommuneMemberSetAdapter(CommuneMemberSettingActivity.this, showMembers, communeId, isEdit, showType);
        mAdapter.setOnAddClickListener(new CommuneMemberSetAdapter.OnAddCallback() {

            @Override
            public void onAvatarClick(long memberId) {
                Bundle bundle = new Bundle();
                // The member id goes under the key "member".
                bundle.putLong("member", memberId);
                ActivityUtils.openPage(CommuneMemberSettingActivity.this, bundle, SpeciaUserInfoActivity.class);
            }

            @Override
            public void onAddClick() {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    if (showType == CommuneMemberSettingActivity.SHOW_2_MEMBER_SETTING) {
                        // 跳转到二维码
                        Bundle bundle = new Bundle();
                        bundle.putLong("communeId", communeId);
                        bundle.putString("communeName", communeName);
                        // bossName comes from the first member whose roleId is 1. If no member has
                        // that role, the bundle simply has no "bossName" extra.
                        for (Member m : members) {
                            if (m.getRoleId() == 1) {
                                String bossName = m.getCommentName();
                                bundle.putString("bossName", bossName);
                                break;
                            }
                        }
                        ActivityUtils.openPage(getApplicationContext(), bundle, CommuneQrCodeActivity.class);
                    } else if (showType == CommuneMemberSettingActivity.SHOW_2_ATTENTION_SETTING) {
                        // 跳转到选成员界面
                        Intent intent = new Intent(CommuneMemberSettingActivity.this, ChangeBossActivity.class);
                        Bundle bundle = new Bundle();
                        // The picker is told it is picking followed members and gets the full
                        // member list to choose from.
                        bundle.putSerializable("showType", CommuneMemberSettingActivity.SHOW_2_ATTENTION_SETTING);
                        bundle.putSerializable("communeId", communeId);
                        bundle.putSerializable("members", members);
                        // attentionIds is rebuilt from what is currently shown, skipping the null
                        // add slot, so the picker starts from the displayed list, also when no
                        // attentionIds came in the starting intent.
                        attentionIds = new ArrayList<Long>();
                        for (Member m : showMembers) {
                            if (m != null) {
                                attentionIds.add(m.getId());
                            }
                        }
                        bundle.putSerializable("attentionIds", attentionIds);
                        intent.putExtras(bundle);
                        // The picker's answer comes back in onActivityResult, which only acts on
                        // result code 10.
                        startActivityForResult(intent, 10);
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
        gvMember.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode; any code other than 10 leaves the grid
        // unchanged.
        switch (resultCode) {
            case 10:
                // 展示新的数据
                attentionIds = (ArrayList<Long>) data.getSerializableExtra("attentionIds");
                // If no "attentionIds" extra comes back, the current showMembers and adapter are
                // kept.
                if (attentionIds != null) {
                    showMembers.clear();
                    // Same id-to-member matching as initData, so the order follows the returned
                    // ids and unknown ids are dropped.
                    for (long id : attentionIds) {
                        for (Member m : members) {
                            if (id == m.getId()) {
                                showMembers.add(m);
                                break;
                            }
                        }
                    }
                    // The add slot is re-appended because clear() removed it along with the
                    // members.
                    showMembers.add(null);
                    // 刷新数据
                    initCommuneGalleryView();
                }
                break;
            default:
                break;
        }
    }
}
