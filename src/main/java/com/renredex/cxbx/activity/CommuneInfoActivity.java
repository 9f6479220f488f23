/*
 * Shows one group's details and settings. On create, and again on each restart,
 * GetCommuneDetailTask fetches the detail on a background thread, and bindData copies it into
 * fields and views. Clicks are routed through onClick to helpers that open child screens with
 * request codes. onActivityResult reacts to the child's result code, updates labels or fields, and
 * sets this screen's own result for its caller. Each network action is an inner AsyncTask that
 * creates CommuneService lazily; on a "401" code, several of them pass a fresh copy of themselves,
 * with the same arguments, to RefreshTokenTask through OnTokenTimeOutListener.
 */
package com.renredex.cxbx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.UIUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.PinyinComparator4Member;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Category;
import com.renredex.cxbx.model.CommuneDetail;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.Project;
import com.renredex.cxbx.service.CommuneService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single onClick handles every row, button and the checkbox registered in initView, dispatching
 * on the view id.
 */
public class CommuneInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent. While true and the current user's role id is 1, bindData
     * shows the notice dialog and then clears the flag, so refetches after onRestart do not show
     * it again.
     */
    private boolean isF2F;
    private ImageView imgNew;
    private TextView tvCommuneName;
    private TextView tvJoinMessageCount;
    private TextView tvCommuneCommentName;
    private TextView tvNotice;
    private TextView tvNotice2;
    private TextView tvCommuneMembersCount;
    private TextView tvProjectName;
    private RelativeLayout rlApplyInfo;
    private LinearLayout llProjectSetting;
    private LinearLayout mMemberGallery;
    /**
     * Placeholder avatar that showMember uses when a member has an empty icon.
     */
    private int mSpecialImageId = R.drawable.default_avatar;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View dialogView;
    private ImageView ivDismiss;
    private CheckBox cbIgnoreDisturb;
    /**
     * A value of 0 leaves the do-not-disturb checkbox unchecked and any other value checks it.
     * ignoreDisturb toggles it between 0 and 1 before sending the new value to the server.
     */
    private int msgNotifyMode = 0;
    private Button btnDisbandCommune;
    /**
     * Stays -1 when the intent carries no id; initData, onRestart and the confirm handlers then
     * skip their network calls.
     */
    private long communeId = -1;
    /**
     * Role id of the signed-in user within this group, found by bindData. Role 1 gets the
     * change-boss and disband buttons, and every other role gets the exit button. It is forwarded
     * to the project, apply-info and permission screens.
     */
    private int currRoleId;
    private ArrayList<Member> members;
    private List<Project> projects;
    private ArrayList<Category> categorys;// 选择的花费分类
    private ArrayList<Long> attentionIds = new ArrayList<Long>();
    private ArrayList<Member> attentions; //选择的关注人
    /**
     * Flipped by UpdateTopFlag only when the server answers "200".
     */
    private int topFlag;
    private int joinMsgCount;
    /**
     * Server flags: 1 enables notice editing here, and projectUpdate and memberUpdate show the
     * project and apply-info rows. nameUpdate and adminUpdate are only forwarded to child screens.
     */
    private int noticeUpdate;
    private int projectUpdate;
    private int memberUpdate;
    private int nameUpdate;
    private int adminUpdate;
    private Button btnChangeBoss;
    private Button btnExitCommune;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commune_info);
        // initView must run before initData, because the detail task's bindData writes into the
        // view fields that initView looks up.
        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            isF2F = intent.getBooleanExtra("isF2F", false);
            if (isF2F) {
                // Setting result 20 this early means the caller receives it even if the user
                // leaves at once. Later setResult calls, such as 5 after a rename, replace it.
                setResult(20);
            }
            // Defaults to -1 when the extra is absent, which skips the fetch below.
            communeId = intent.getLongExtra("communeId", -1);
            if (communeId != -1) {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    new GetCommuneDetailTask(communeId).execute();
                } else {
                    // There is no retry here; onRestart will fetch again the next time the screen
                    // comes back while the device is online.
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        }
    }

    /**
     * Looks up the views that bindData fills and registers this activity as their click listener.
     * The checkbox uses a click listener rather than a checked-change listener, so bindData's
     * setChecked calls do not send an update request.
     */
    private void initView() {
        imgNew = (ImageView) findViewById(R.id.iv_new);
        tvJoinMessageCount = (TextView) findViewById(R.id.tv_join_message_count);
        tvCommuneName = (TextView) findViewById(R.id.tv_commune_name);
        tvCommuneCommentName = (TextView) findViewById(R.id.tv_commune_comment_name);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvCommuneMembersCount = (TextView) findViewById(R.id.tv_commune_members_count);
        tvProjectName = (TextView) findViewById(R.id.tv_project_name);
        rlApplyInfo = (RelativeLayout) findViewById(R.id.rl_apply_info);
        rlApplyInfo.setOnClickListener(this);
        findViewById(R.id.rl_commune_qr_code).setOnClickListener(this);
        findViewById(R.id.rl_commune_name).setOnClickListener(this);
        findViewById(R.id.rl_commune_comment_name).setOnClickListener(this);
        findViewById(R.id.ll_commune_group).setOnClickListener(this);
        findViewById(R.id.rl_permissions).setOnClickListener(this);
        findViewById(R.id.rl_commune_members).setOnClickListener(this);
        findViewById(R.id.rl_spending_category).setOnClickListener(this);
        llProjectSetting = (LinearLayout) findViewById(R.id.ll_project_setting);
        findViewById(R.id.rl_project_setting).setOnClickListener(this);
        findViewById(R.id.btn_disband_commune).setOnClickListener(this);
        findViewById(R.id.btn_exit_commune).setOnClickListener(this);
        btnChangeBoss = (Button) findViewById(R.id.btn_change_boss);
        btnChangeBoss.setOnClickListener(this);
        btnDisbandCommune = (Button) findViewById(R.id.btn_disband_commune);
        btnDisbandCommune.setOnClickListener(this);
        btnExitCommune = (Button) findViewById(R.id.btn_exit_commune);
        btnExitCommune.setOnClickListener(this);
        cbIgnoreDisturb = (CheckBox) findViewById(R.id.cb_ignore_disturb);
        cbIgnoreDisturb.setOnClickListener(this);
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_commune_info));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (communeId != -1) {
            if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                new GetCommuneDetailTask(communeId).execute();
            }
        }
    }

    /**
     * Builds a dialog that formats the group name into the notice text. The dialog is stored in a
     * field so the dismiss icon's listener can reach it and close it. A null detail shows nothing.
     */
    private void showNotice(CommuneDetail communeDetail) {
        if (communeDetail != null) {
            builder = new AlertDialog.Builder(this);
            dialogView = View.inflate(this, R.layout.layout_notice_dialog, null);

            ivDismiss = (ImageView) dialogView.findViewById(R.id.iv_dismiss);
            ivDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            tvNotice2 = (TextView) dialogView.findViewById(R.id.tv_notice_content);
            tvNotice2.setText(String.format(getString(R.string.label_face_to_face_boos), communeDetail.getName()));
            builder.setView(dialogView);
            // With the dialog not cancelable, back presses and outside touches leave it open, so
            // the dismiss icon is the only way to close it.
            builder.setCancelable(false);
            dialog = builder.show();
        }
    }

    /**
     * A null or empty list leaves the member-count label and the gallery unchanged. Otherwise the
     * label is set to the list size and the gallery is rebuilt from scratch.
     */
    private void initCommuneGalleryView(List<Member> communeMembers) {
        if (communeMembers != null) {
            if (communeMembers.size() != 0) {
                tvCommuneMembersCount.setText(String.format(getString(R.string.label_members_count), communeMembers.size()));
                mMemberGallery = (LinearLayout) findViewById(R.id.commune_members_gallery);
                // Clearing first keeps repeated bindData calls, for example after onRestart, from
                // adding duplicate avatars.
                mMemberGallery.removeAllViews();
                int memberSize = communeMembers.size();
                if (memberSize < 0) {
                    for (int i = 0; i < 4; i++) {
                        showMember(communeMembers, i, mMemberGallery);
                    }
                    // The trailing "more" image opens the member screen with request code 14 and
                    // the same showType, communeId and members keys that communeMembers uses, but
                    // without showEdit or communeName.
                    ImageView img = new ImageView(this);
                    img.setImageResource(R.drawable.more_circle);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110, 110);
                    img.setLayoutParams(params);
                    mMemberGallery.addView(img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle cBundle = new Bundle();
                            cBundle.putSerializable("showType", 0);
                            cBundle.putSerializable("communeId", communeId);
                            cBundle.putSerializable("members", members);
                            ActivityUtils.openPageForResult(CommuneInfoActivity.this, cBundle, CommuneMemberSettingActivity.class, 14);
                        }
                    });
                    return;
                }
                // Adds one avatar per member, in the order bindData sorted them.
                for (int i = 0; i < memberSize; i++) {
                    showMember(communeMembers, i, mMemberGallery);
                }
            }

        }
    }

    /**
     * Inflates one avatar item against the gallery without attaching it, sets its size and click
     * action, and then adds it explicitly at the end. Item width is the screen width minus
     * dip2px(24), divided by five. For example, with a width of 1080 and dip2px returning 72, each
     * item is (1080 - 72) / 5 = 201 pixels wide.
     */
    private void showMember(final List<Member> specialMembers, int i, LinearLayout rootGallery) {
        View view = LayoutInflater.from(this).inflate(R.layout.avatar_gallery_item, rootGallery, false);
        final Member member = specialMembers.get(i);
        view.setLayoutParams(new LinearLayout.LayoutParams((UIUtils.getScreenWidth(this) - UIUtils.dip2px(this, 24)) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        CircleImageView img = (CircleImageView) view.findViewById(R.id.img_avatar);
        // The avatar is a fixed 110 by 110 pixels, not scaled by screen density.
        img.setLayoutParams(new FrameLayout.LayoutParams(110, 110));
        if (!TextUtils.isEmpty(specialMembers.get(i).getIcon())) {
            ImageUtils.loadImage(img, member.getIcon());
        } else {
            img.setImageResource(mSpecialImageId);
        }

        TextView tvMsgCount = (TextView) view.findViewById(R.id.tv_message_count);
        // The message badge and nickname from the shared item layout are hidden, so the gallery
        // shows avatars only.
        tvMsgCount.setVisibility(View.GONE);
        TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvNickname.setVisibility(View.GONE);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The profile screen receives the member's id under the key "member".
                bundle.putLong("member", member.getId());
                ActivityUtils.openPage(CommuneInfoActivity.this, bundle, SpeciaUserInfoActivity.class);
            }
        });
        rootGallery.addView(view);
    }

    /**
     * Copies the detail into fields and shows role-dependent buttons. It then sorts members and
     * fills in attention names and icons before setting labels, the checkbox and row visibility.
     * Finally it builds the gallery and reveals the ll_commune_all container, so content appears
     * only after a successful bind.
     */
    private void bindData(CommuneDetail communeDetail) {
        attentions = communeDetail.getAttentions();
        members = communeDetail.getMembers();
        projectUpdate = communeDetail.getProjectUpdate();
        memberUpdate = communeDetail.getMemberUpdate();
        noticeUpdate = communeDetail.getNoticeUpdate();
        nameUpdate = communeDetail.getNameUpdate();
        adminUpdate = communeDetail.getAdminUpdate();
        joinMsgCount = communeDetail.getJoinMsgCount();
        //用Chair权限做这些处理
        final int currentUserId = ChengXieApp.userInfo.getId();
        // Looks for the signed-in user's own entry. If none matches, currRoleId keeps its previous
        // value (0 on the first bind) and the three buttons keep whatever visibility they already
        // had.
        for (Member member : members) {
            if (member.getId() != currentUserId) {
                continue;
            }
            currRoleId = member.getRoleId();
            if (currRoleId == 1) {
                btnChangeBoss.setVisibility(View.VISIBLE);
                btnExitCommune.setVisibility(View.GONE);
                btnDisbandCommune.setVisibility(View.VISIBLE);
            } else {
                btnChangeBoss.setVisibility(View.GONE);
                btnExitCommune.setVisibility(View.VISIBLE);
                btnDisbandCommune.setVisibility(View.GONE);
            }
            break;
        }
        // The face-to-face notice appears only for role 1, and only once, because isF2F is cleared
        // here.
        if (isF2F && currRoleId == 1) {
            showNotice(communeDetail);
            isF2F = false;
        }
        if (members != null) {
            // Sorting happens in place, and the same list is later passed to the gallery and to
            // child screens, so they all see the comparator's order.
            Collections.sort(members, new PinyinComparator4Member());
            if (attentions != null && attentions.size() > 0) {
                // Each attention takes the comment name and icon of the member with the same id.
                // There is no break, so if ids repeat, the last match wins.
                for (Member at : attentions) {
                    for (Member member : members) {
                        if (member.getId() == at.getId()) {
                            at.setNickName(member.getCommentName());
                            at.setIcon(member.getIcon());
                        }
                    }
                }
            }
        }
        categorys = communeDetail.getCategories();
        projects = communeDetail.getProjects();
        if (projects != null && projects.size() > 0) {
            // Project names are joined with two trailing spaces each, so "A" and "B" give "A  B
            // ". A null or empty list leaves the label's previous text in place.
            StringBuilder sBuilder = new StringBuilder();
            for (Project project : projects) {
                sBuilder.append(project.getName()).append("  ");
            }
            tvProjectName.setText(sBuilder.toString());
        }
        // This local shadows the joinMsgCount field with the same value. A zero or negative count
        // hides the badge.
        int joinMsgCount = communeDetail.getJoinMsgCount();
        if (joinMsgCount > 0) {
            tvJoinMessageCount.setText(String.valueOf(joinMsgCount));
            tvJoinMessageCount.setVisibility(View.VISIBLE);
        } else {
            tvJoinMessageCount.setVisibility(View.GONE);
        }
        if (communeDetail.getNoticeUpdated() == 1) {
            // Constants.IS_ME_EDIT hides the "new" marker on one bind and is then reset, so the
            // next bind with noticeUpdated equal to 1 shows the marker again.
            if (Constants.IS_ME_EDIT) {
                imgNew.setVisibility(View.GONE);
                Constants.IS_ME_EDIT = false;
            } else {
                imgNew.setVisibility(View.VISIBLE);
            }
        } else {
            imgNew.setVisibility(View.GONE);
        }
        tvCommuneName.setText(communeDetail.getName());
        tvCommuneCommentName.setText(communeDetail.getCommentName());
        String notice = communeDetail.getNotice();
        // An empty or null notice shows a hint instead of setting text.
        if (TextUtils.isEmpty(notice)) {
            tvNotice.setHint(R.string.label_click_and_input_notice);
        } else {
            tvNotice.setText(communeDetail.getNotice());
        }

        msgNotifyMode = communeDetail.getMsgNotifyMode();
        if (msgNotifyMode == 0) {
            cbIgnoreDisturb.setChecked(false);
        } else {
            cbIgnoreDisturb.setChecked(true);
        }

        // Each row is shown only when its flag is exactly 1; any other value hides it.
        llProjectSetting.setVisibility(communeDetail.getProjectUpdate() == 1 ? View.VISIBLE : View.GONE);
        rlApplyInfo.setVisibility(communeDetail.getMemberUpdate() == 1 ? View.VISIBLE : View.GONE);

        initCommuneGalleryView(members);
        findViewById(R.id.ll_commune_all).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The notice row is the only entry gated by a permission flag here; it does nothing unless
        // noticeUpdate is 1. The exit and disband buttons check the network before opening their
        // confirmation dialogs.
        switch (v.getId()) {
            case R.id.ll_commune_group:
                // 公告
                if (noticeUpdate == 1) {
                    Intent intent = new Intent(getApplicationContext(), CommuneNoticeEditActivity.class);
                    intent.putExtra("communeNotice", tvNotice.getText().toString().trim());
                    intent.putExtra("communeId", communeId);
                    startActivityForResult(intent, 6);
                }
                break;
            case R.id.rl_commune_members:
                // 成员
                communeMembers();
                break;
            case R.id.rl_apply_info:
                // 申请信息
                applyInfo();
                break;
            case R.id.rl_commune_comment_name:
                // 更改备注
                editCommuneCommentName();
                break;
            case R.id.rl_commune_name:
                // 更改名称
                editCommuneName();
                break;
            case R.id.rl_commune_qr_code:
                // 二维码
                communeQRCode();
                break;
            case R.id.rl_permissions:
                // 权限
                permissionSetting();
                break;
            case R.id.rl_spending_category:
                // 费用分类
                expenseCategory();
                break;
            case R.id.rl_project_setting:
                // 项目设置
                projectSetting();
                break;
            case R.id.cb_ignore_disturb:
                // 消息免打扰
                ignoreDisturb();
                break;
            case R.id.btn_change_boss:
                // 转让团长
                changeBoss();
                break;
            case R.id.btn_exit_commune:
                // 退出团团
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    exitCommune();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
            case R.id.btn_disband_commune:
                // 解散团团
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    disBandCommune();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
        }
    }

    /**
     * By the time this runs, the click has already toggled the checkbox, so the mode is flipped to
     * match before the request goes out. When offline, only a toast is shown and msgNotifyMode is
     * left unchanged.
     */
    private void ignoreDisturb() {
        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
            if (msgNotifyMode == 0) {
                msgNotifyMode = 1;
            } else {
                msgNotifyMode = 0;
            }
            // The id is sent as a string and the new mode as 0 or 1. The result is handled in
            // UpdateMsgNotifyMode.onPostExecute.
            new UpdateMsgNotifyMode(String.valueOf(communeId), msgNotifyMode).execute();
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
        }
    }

    /**
     * Marks every member with role 1 as selected in the shared members list before passing it
     * along. This changes those Member objects, and they stay marked afterwards. When the child
     * replies with result code 13, onActivityResult sets this screen's result to 5.
     */
    private void changeBoss() {
        Intent intent = new Intent(this, ChangeBossActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("showType", 0);
        bundle.putSerializable("communeId", communeId);
        for (Member member : members) {
            if (member.getRoleId() == 1) {
                member.setSelected(true);
            }
        }
        bundle.putSerializable("members", members);
        intent.putExtras(bundle);
        startActivityForResult(intent, 13);
    }

    private void projectSetting() {
        Intent intent = new Intent(this, ProjectSettingActivity.class);
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException unless the list object from CommuneDetail is
        // Serializable. The child receives the user's role and the group id as well.
        bundle.putSerializable("projects", (Serializable) projects);
        bundle.putInt("roleId", currRoleId);
        bundle.putLong("communeId", communeId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 7);
    }

    private void applyInfo() {
        Bundle bundle = new Bundle();
        bundle.putLong("communeId", communeId);
        bundle.putInt("roleId", currRoleId);
        // Opened without a request code; the join-message badge refreshes through the onRestart
        // fetch.
        ActivityUtils.openPage(this, bundle, CommuneApplyMessageActivity.class);
    }

    private void expenseCategory() {
    }

    private void communeMembers() {
        Bundle cBundle = new Bundle();
        cBundle.putSerializable("showType", 0);
        cBundle.putSerializable("communeId", communeId);
        cBundle.putSerializable("showEdit", memberUpdate);
        cBundle.putSerializable("members", members);
        cBundle.putString("communeName", tvCommuneName.getText().toString());
        // Request code 14 has no case in onActivityResult, so member changes show up here only
        // through the onRestart refetch.
        ActivityUtils.openPageForResult(this, cBundle, CommuneMemberSettingActivity.class, 14);
    }

    private void permissionSetting() {
        Intent intent = new Intent(this, PermissionSettingActivity.class);
        Bundle pBundle = new Bundle();
        pBundle.putLong("communeId", communeId);
        pBundle.putSerializable("members", members);
        pBundle.putInt("adminUpdate", adminUpdate);
        pBundle.putInt("roleId", currRoleId);
        intent.putExtras(pBundle);
        // Request code 11 has no case in onActivityResult; updated roles arrive through the
        // onRestart refetch.
        startActivityForResult(intent, 11);
    }

    private void editCommuneCommentName() {
        Intent intent = new Intent(getApplicationContext(), CommuneCommentNameEditActivity.class);
        intent.putExtra("communeCommentName", tvCommuneCommentName.getText().toString().trim());
        intent.putExtra("communeId", communeId);
        // A reply with result code 16 updates the comment-name label and sets this screen's result
        // to 5.
        startActivityForResult(intent, 16);
    }

    private void editCommuneName() {
        Intent intent = new Intent(getApplicationContext(), CommuneNameEditActivity.class);
        intent.putExtra("communeName", tvCommuneName.getText().toString().trim());
        intent.putExtra("communeId", communeId);
        // nameUpdate is sent under the key "projectManager". A reply with result code 5 carries
        // the new name, which is shown here and forwarded to the caller.
        intent.putExtra("projectManager", nameUpdate);
        startActivityForResult(intent, 5);
    }

    private void communeQRCode() {
        Bundle bundle = new Bundle();
        bundle.putLong("communeId", communeId);
        bundle.putString("communeName", tvCommuneName.getText().toString().trim());
        // Uses the comment name of the first member with role 1. If no member has that role, the
        // bundle carries no "bossName" entry.
        for (Member member : members) {
            if (member.getRoleId() == 1) {
                String bossName = member.getCommentName();
                bundle.putString("bossName", bossName);
                break;
            }
        }
        ActivityUtils.openPage(getApplicationContext(), bundle, CommuneQrCodeActivity.class);
    }

    /**
     * Builds a confirmation dialog with a centred custom title. The local builder shadows the
     * dialog field. Confirm starts QuitCommuneTask when the id is valid, and Cancel only closes
     * the dialog.
     */
    private void exitCommune() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(pm);
        tv.setGravity(Gravity.CENTER_HORIZONTAL); // 设置内容水平居中显示
        tv.setText(R.string.label_are_you_sure_quit);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // 字体大小
        tv.setPadding(0, 30, 0, 40); // 设置填充的距离
        dialog.setCustomTitle(tv);
        dialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
            // 点击“确认”后的操作
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (communeId != -1) {
                    new QuitCommuneTask(String.valueOf(communeId)).execute();
                }
            }
        });
        dialog.setNegativeButton(R.string.label_cancel, null);
        dialog.show();
    }

    /**
     * Same confirmation pattern as exitCommune, but Confirm starts DisBandCommuneTask.
     */
    private void disBandCommune() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(pm);
        tv.setGravity(Gravity.CENTER_HORIZONTAL); // 设置内容水平居中显示
        tv.setText(R.string.label_are_you_sure_disband);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // 字体大小
        tv.setPadding(0, 30, 0, 40); // 设置填充的距离
        dialog.setCustomTitle(tv);
        dialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
            // 点击“确认”后的操作
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (communeId != -1) {
                    new DisBandCommuneTask(String.valueOf(communeId)).execute();
                }
            }
        });
        dialog.setNegativeButton(R.string.label_cancel, null);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the child's result code rather than the request code, so each child screen
        // identifies its change through the code it returns. For example, the rename screen
        // returning 5 updates the name label and passes 5 and the new name on to this screen's
        // caller.
        switch (resultCode) {
            case 13:
                setResult(5);
                break;
            case 7:
                // Replaces the local project list; the project-name label is updated only by the
                // next detail fetch.
                projects = (List<Project>) data.getSerializableExtra("projects");
                break;
            case 8:
                if (data != null) {
                    categorys = (ArrayList<Category>) data.getSerializableExtra("categorys");
                }
                break;
            case 10:
                attentionIds = (ArrayList<Long>) data.getSerializableExtra("attentionIds");
                // Rebuilds the attention list in place from the returned ids. Each id is matched
                // to the first member with that id, and a new Member is created with that member's
                // icon and comment name. Ids with no matching member are dropped.
                attentions.clear();
                if (attentionIds != null && attentionIds.size() > 0) {
                    for (Long id : attentionIds) {
                        for (Member member : members) {
                            if (member.getId() == id) {
                                Member at = new Member();
                                at.setId(id);
                                at.setIcon(member.getIcon());
                                at.setNickName(member.getCommentName());
                                attentions.add(at);
                                break;
                            }
                        }
                    }
                }
                break;
            case 5:
                String communeName = data.getStringExtra("communeName");
                tvCommuneName.setText(communeName);
                Intent intent = new Intent();
                intent.putExtra("communeName", communeName);
                setResult(5, intent);
                break;
            case 6:
                String notice = data.getStringExtra("communeNotice");
                tvNotice.setText(notice);
                break;
            case 16:
                tvCommuneCommentName.setText(data.getStringExtra("communeCommentName"));
                // A comment-name change reports 5 to the caller without any extra data, unlike the
                // rename case, which attaches the name.
                setResult(5);
                break;
        }
    }

    /**
     * Fetches the group detail and binds it. The task keeps its own copy of the id, so a copy
     * rebuilt after a token refresh uses the same group.
     */
    public class GetCommuneDetailTask extends AsyncTask<Void, Void, ApiResponse<CommuneDetail>> {

        private CommuneService mCommuneService;
        private long communeId;

        public GetCommuneDetailTask(long communeId) {
            this.communeId = communeId;
        }

        @Override
        protected ApiResponse<CommuneDetail> doInBackground(Void... params) {
            // The service is created on the background thread the first time the task runs.
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.communeDetail(communeId);
        }

        @Override
        protected void onPostExecute(ApiResponse<CommuneDetail> response) {
            // A missing response is reported as a server error; a 401 (which has no result body)
            // leads to a token refresh.
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else {
                CommuneDetail communeDetail = response.getResult();
                // Binding requires both a "200" code and a non-null result; a "200" with no result
                // falls through to the failure toast.
                if ("200".equals(response.getCode()) && communeDetail != null) {
                    bindData(communeDetail);
                } else if ("401".equals(response.getCode())) {
                    // A new task instance is built because an AsyncTask can be executed only once.
                    new RefreshTokenTask(new OnTokenTimeOutListener(CommuneInfoActivity.this, new GetCommuneDetailTask(communeId)), CommuneInfoActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            }
        }
    }

    /**
     * Sends the top flag for the group and shows a toast for the outcome. Unlike the detail task,
     * it has no token-refresh branch for "401".
     */
    public class UpdateTopFlag extends AsyncTask<String, Boolean, ApiResponse<com.renredex.cxbx.model.UpdateTopFlag>> {

        private CommuneService mCommuneService;
        private String communeId;
        private int flag;

        public UpdateTopFlag(String communeId, int flag) {
            this.communeId = communeId;
            this.flag = flag;
        }

        @Override
        protected ApiResponse<com.renredex.cxbx.model.UpdateTopFlag> doInBackground(String... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateTopFlag(communeId, flag);
        }

        @Override
        protected void onPostExecute(ApiResponse<com.renredex.cxbx.model.UpdateTopFlag> response) {
            if (response != null) {
                if ("200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_update_success);
                    // topFlag is flipped only after the server confirms success, so it follows
                    // the server's state.
                    if (topFlag == 0) {
                        topFlag = 1;
                    } else {
                        topFlag = 0;
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }

    /**
     * Sends a share mode and only shows a toast for the outcome; no field or view changes, and a
     * "401" is treated like any other failure.
     */
    public class UpdateShareMode extends AsyncTask<String, Boolean, ApiResponse<String>> {

        private CommuneService mCommuneService;
        private String communeId;
        private int mode;

        public UpdateShareMode(String communeId, int mode) {
            this.communeId = communeId;
            this.mode = mode;
        }

        @Override
        protected ApiResponse<String> doInBackground(String... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateShareMode(communeId, mode);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> response) {
            if (response != null) {
                if ("200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_update_success);
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }

    /**
     * A "200" code is handled silently, because the checkbox already shows the new state. A "401"
     * passes a fresh task with the same id and mode to the token refresh. Other codes show an
     * update-failed toast.
     */
    public class UpdateMsgNotifyMode extends AsyncTask<Void, Void, ApiResponse<com.renredex.cxbx.model.UpdateMsgNotifyMode>> {

        private CommuneService mCommuneService;
        private String communeId;
        private int mode;

        public UpdateMsgNotifyMode(String communeId, int mode) {
            this.communeId = communeId;
            this.mode = mode;
        }

        @Override
        protected ApiResponse<com.renredex.cxbx.model.UpdateMsgNotifyMode> doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateMsgNotifyMode(communeId, mode);
        }

        @Override
        protected void onPostExecute(ApiResponse<com.renredex.cxbx.model.UpdateMsgNotifyMode> response) {
            if (response != null) {
                if (!"200".equals(response.getCode())) {
                    if ("401".equals(response.getCode())) {
                        new RefreshTokenTask(new OnTokenTimeOutListener(CommuneInfoActivity.this, new UpdateMsgNotifyMode(communeId, mode)), CommuneInfoActivity.this).execute();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
                    }
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }

    /**
     * Sends the account day as a string and shows a toast for the outcome. It has no token-refresh
     * branch.
     */
    public class SetAccountDateTask extends AsyncTask<String, Boolean, ApiResponse<String>> {
        private CommuneService mCommuneService;
        private String communeId;
        private String accountDay;

        public SetAccountDateTask(String communeId, String accountDay) {
            this.communeId = communeId;
            this.accountDay = accountDay;
        }

        @Override
        protected ApiResponse<String> doInBackground(String... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateAccountDay(communeId, accountDay);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> response) {
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else {
                if ("200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_success);
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            }
        }
    }

    /**
     * The string id is converted back with Integer.parseInt, so it must fit in an int; otherwise
     * parseInt throws NumberFormatException on the background thread.
     */
    public class QuitCommuneTask extends AsyncTask<Void, Void, ApiResponse> {

        private CommuneService mCommuneService;
        private String communeId;

        public QuitCommuneTask(String communeId) {
            this.communeId = communeId;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.quitCommune(Integer.parseInt(communeId));
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (response != null) {
                // On success, sets result 5 with "isDisband" true and closes the screen.
                // Disbanding uses the same result and extra, so the caller handles both cases the
                // same way.
                if ("200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_quit_success);
                    Intent intent = new Intent();
                    intent.putExtra("isDisband", true);
                    setResult(5, intent);
                    finish();
                } else if ("403".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_please_change_chair_and_quit);
                } else if ("401".equals(response.getCode())) {
                    new RefreshTokenTask(new OnTokenTimeOutListener(CommuneInfoActivity.this, new QuitCommuneTask(communeId)), CommuneInfoActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_quit_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }

    }

    /**
     * Disbands the group through CommuneService, with the same int conversion of the id as
     * QuitCommuneTask. On success it closes the screen with result 5; a "401" goes to the token
     * refresh with a fresh copy of the task.
     */
    public class DisBandCommuneTask extends AsyncTask<Void, Void, ApiResponse> {

        private CommuneService mCommuneService;
        private String communeId;

        public DisBandCommuneTask(String communeId) {
            this.communeId = communeId;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.disBandCommune(Integer.parseInt(communeId));
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (response != null) {
                if ("200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_dis_band_success);
                    Intent intent = new Intent();
                    intent.putExtra("isDisband", true);
                    setResult(5, intent);
                    finish();
                } else if ("401".equals(response.getCode())) {
                    new RefreshTokenTask(new OnTokenTimeOutListener(CommuneInfoActivity.this, new DisBandCommuneTask(communeId)), CommuneInfoActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_dis_band_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }

    }
}
