/*
 * Shows the logged-in user's profile tab (avatar, nickname, phone) and sends taps to a name
 * editor, phone bind or verify screens, a settings page, an avatar picker and a WeChat share
 * sheet. loadData fills the views from UserService.getLoginInfo. onActivityResult updates the
 * views when child screens return and writes the changes to the local UserInfo row through
 * ChengXieApp.dbUtils. Changing the avatar is a chain of activity results: the gallery (100) or
 * camera (5) gives a URI, startPhotoZoom asks for a square crop (6), doUpload saves and uploads
 * the cropped bitmap, and UpdateInfoTask sends the new icon key to the server. photoUrl carries
 * the image URI between these steps.
 */
package com.renredex.cxbx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.ActionSheetDialog;
import com.torviro.mobile.ui.view.ActionSheetDialog.OnSheetItemClickListener;
import com.torviro.mobile.ui.view.ActionSheetDialog.SheetItemColor;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.BindPhoneActivity;
import com.renredex.cxbx.activity.EditNameActivity;
import com.renredex.cxbx.activity.SettingActivity;
import com.renredex.cxbx.activity.VerifyPhoneActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.BitmapUtil;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.helper.UploadUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.PVManager;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.UserService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Request codes it starts and handles itself: 4 bind phone, 27 verify phone, 18 edit name, 100
 * gallery pick, 5 camera capture, 6 crop.
 */
public class MoreFragment extends Fragment implements OnClickListener {

    private View rootView;
    private Activity mActivity;
    private CircleImageView mUserHead;
    private TextView tvUserName;
    private TextView tvAccount;
    private TextView tvMyName;
    private TextView tvPhone;
    /**
     * Kept in a field so the share item listeners can cancel the dialog after starting a share.
     */
    private AlertDialog mAlertDialog;
    private UserService mUserService;
    /**
     * Set by loadData; the bind-phone click reads its mobile to choose between binding and
     * verifying.
     */
    private UserInfo info;
    /**
     * title and text feed showShare; for WeChat Moments, ShareContentCustomizeDemo also uses text
     * as the share title.
     */
    String title = "管理费用还是橙蟹大法好！";
    String text = "橙蟹让创业财务问题轻松化解，让成功离你更近。";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and used as the Context for intents, toasts, dialogs and network checks in
        // every later callback.
        mActivity = getActivity();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root keeps only the layout's own attributes; the
        // SuppressLint annotation silences the lint warning about that.
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        initView();
        return rootView;
    }

    private void initView() {
        TextView sub_title = (TextView) rootView.findViewById(R.id.tv_titlebar);
        sub_title.setText(R.string.label_mine);

        mUserHead = (CircleImageView) rootView.findViewById(R.id.user_head);
        mUserHead.setOnClickListener(this);

        tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        tvAccount = (TextView) rootView.findViewById(R.id.tv_user_account);
        tvMyName = (TextView) rootView.findViewById(R.id.tv_my_name);
        rootView.findViewById(R.id.rl_setting).setOnClickListener(this);
        rootView.findViewById(R.id.rl_bind_phone).setOnClickListener(this);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        rootView.findViewById(R.id.rl_my_name).setOnClickListener(this);
        rootView.findViewById(R.id.rl_share).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreateView so the views found by initView already exist
        // when loadData writes to them.
        loadData();
    }

    /**
     * Also called by UpdateInfoTask after a successful profile update, to reload the stored icon.
     * The service is created lazily and shared with UpdateInfoTask. If no login info is stored,
     * the views keep whatever they showed before.
     */
    public void loadData() {
        if (mUserService == null) {
            mUserService = new UserService();
        }
        info = mUserService.getLoginInfo();
        if (info != null) {
            String imgUrl = info.getIcon();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (!imgUrl.startsWith("http")) {
                    imgUrl = "file://" + imgUrl;
                }
                ImageUtils.loadImage(mUserHead, imgUrl);
            }
            tvUserName.setText(info.getNickName());
            tvAccount.setText(info.getMobile());
            tvMyName.setText(info.getNickName());
            // The account row shows the raw number, while the phone row shows it passed through
            // StringUtils.switchSecretPhoneNumber.
            tvPhone.setText(StringUtils.switchSecretPhoneNumber(info.getMobile()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_share:
                // Sharing needs a connection; when offline it shows a toast instead of the dialog.
                if (HttpUtils.isNetworkConnected(mActivity)) {
                    showShareDialog();
                } else {
                    ToastUtils.showShort(mActivity, R.string.toast_no_network_connected);
                }
                break;
            case R.id.rl_my_name:
                // The current name goes out under key "name", and EditNameActivity's result comes
                // back under the same key in case 18.
                Bundle bundle = new Bundle();
                bundle.putString("name", tvMyName.getText().toString());
                Intent intent = new Intent(mActivity, EditNameActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 18);
                break;
            case R.id.rl_bind_phone:
                // An empty mobile opens BindPhoneActivity (4); otherwise VerifyPhoneActivity (27).
                // Both results go through the same branch, which reads the "phone" extra.
                if (StringUtils.IsNullOrEmpty(info.getMobile())) {
                    Intent btIntent = new Intent(mActivity, BindPhoneActivity.class);
                    startActivityForResult(btIntent, 4);
                } else {
                    Intent bvIntent = new Intent(mActivity, VerifyPhoneActivity.class);
                    startActivityForResult(bvIntent, 27);
                }
                break;
            case R.id.rl_setting:
                ActivityUtils.openPage(mActivity, SettingActivity.class);
                break;
            case R.id.user_head:
                // When offline the avatar tap does nothing, with no toast, unlike the share row.
                if (HttpUtils.isNetworkConnected(mActivity)) {
                    changeAvatar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * takePhotos sets this to a new MediaStore row before launching the camera. Gallery or camera
     * results may replace it, and startPhotoZoom crops whatever it holds at that moment.
     */
    private Uri photoUrl;

    private void changeAvatar() {
        new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.label_choose_from_the_gallery), SheetItemColor.Black, new OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        openGallery();
                    }
                }).addSheetItem(getString(R.string.label_take_photo), SheetItemColor.Black, new OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                takePhotos();
            }
        }).show();
    }

    private void openGallery() {
        // ACTION_PICK on external images returns the chosen item's content URI in the result's
        // getData.
        Intent intentImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentImage, 100);
    }

    private void takePhotos() {
        // The camera path needs mounted external storage because the photo is written to a new
        // external MediaStore image row.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent takePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            ContentValues values = new ContentValues();
            // Inserting empty ContentValues creates a new image entry and returns its URI;
            // EXTRA_OUTPUT tells the camera app to write the full-size photo there.
            photoUrl = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUrl);
            startActivityForResult(takePhotoIntent, 5);
        } else {
            ToastUtils.showShort(mActivity, R.string.msg_sdcard_not_exist);
        }

    }

    /**
     * Aspect 1:1 with output 300x300 gives a square crop. return-data true makes the crop activity
     * return the bitmap in the result extras under "data", which is what doUpload reads.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user cancelling, is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    if (Activity.RESULT_OK == resultCode) {
                        // Some camera apps return a data Intent with a URI and some return none.
                        // When no URI comes back, the URI created in takePhotos is cropped instead.
                        if (data != null && data.getData() != null) {
                            photoUrl = data.getData();
                            ImageUtils.updateGrally(mActivity, photoUrl);
                        }
                        startPhotoZoom(photoUrl);
                    }
                    break;
                case 6:
                    doUpload(resultCode, data);
                    break;
                case 4:
                case 27:
                    if (data != null) {
                        String newPhone = data.getStringExtra("phone");
                        if (!TextUtils.isEmpty(newPhone)) {
                            tvPhone.setText(StringUtils.switchSecretPhoneNumber(newPhone));
                            tvAccount.setText(newPhone);
                            try {
                                // findFirst takes the one stored UserInfo row; saving the new
                                // mobile keeps later loadData calls in step with the screen. A
                                // DbException is only logged, and the on-screen text stays
                                // updated.
                                UserInfo info = ChengXieApp.dbUtils.findFirst(UserInfo.class);
                                info.setMobile(newPhone);
                                ChengXieApp.dbUtils.saveOrUpdate(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 10:
                    // Reads the "imgUrl" extra and applies the same file-scheme rule as loadData
                    // before loading it into the avatar.
                    String imgUrl = data.getStringExtra("imgUrl");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        if (!imgUrl.startsWith("http")) {
                            imgUrl = "file://" + imgUrl;
                        }
                        ImageUtils.loadImage(mUserHead, imgUrl);
                    }
                    break;
                case 18:
                    if (data != null) {
                        String newName = data.getStringExtra("name");
                        if (!TextUtils.isEmpty(newName)) {
                            tvUserName.setText(newName);
                            tvMyName.setText(newName);
                            try {
                                // Persists the new nickname to the stored UserInfo row so loadData
                                // shows it later; a DbException is only logged.
                                UserInfo info = ChengXieApp.dbUtils.findFirst(UserInfo.class);
                                info.setNickName(newName);
                                ChengXieApp.dbUtils.saveOrUpdate(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 100:
                    if (Activity.RESULT_OK == resultCode) {
                        if (data != null) {
                            // The gallery's chosen URI replaces photoUrl before cropping.
                            photoUrl = data.getData();
                        }
                        startPhotoZoom(photoUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The crop bitmap is written twice: first as a JPEG at quality 90 to the image dir under a
     * millisecond name, then BitmapUtil.saveBitmap2Sdcard reads that file and writes the
     * UUID-named copy. It returns a bitmap, which is shown once the upload succeeds. The UUID copy
     * is what gets uploaded.
     */
    private void doUpload(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.getParcelable("data") != null) {
                String filePath = Constants.SdCard.getImageDir();
                // Removing the dashes leaves 32 hex characters, so the local file becomes
                // something like "<32 hex>.jpg" in the image dir.
                String tempGuid = UUID.randomUUID().toString().replace("-", "");
                String newName = new StringBuilder(tempGuid).append(".jpg").toString();
                String newPath = new StringBuilder(filePath).append(File.separatorChar).append(newName).toString();
                // This remote key, "user/icon/<uuid>.jpg", is both the upload target and the icon
                // value UpdateInfoTask sends to the server.
                final String fileName = "user/icon/" + newName;
                // Intermediate file named after the current time in milliseconds plus ".jpg";
                // filePath is reassigned to point at it.
                String imgName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString();
                filePath = new StringBuilder(filePath).append(File.separatorChar).append(imgName).toString();
                File flFile = new File(filePath);
                Bitmap photo = extras.getParcelable("data");
                try {
                    FileOutputStream out = new FileOutputStream(flFile);
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Recycling in finally frees the crop bitmap's pixels whether or not the write
                    // succeeded, so photo must not be used after this block.
                    photo.recycle();
                }

                // Declared final so the upload callback can show this bitmap as the new avatar.
                final Bitmap photoCompress = BitmapUtil.saveBitmap2Sdcard(filePath, newPath);

                UploadUtils uploadUtils = new UploadUtils();
                uploadUtils.uploadImage(mActivity, newPath, fileName);
                // On success the avatar shows the compressed bitmap and UpdateInfoTask sends the
                // displayed nickname with the remote key; on failure only a toast appears.
                uploadUtils.setCallback(new UploadUtils.Callback() {
                    @Override
                    public void onSuccess(String imgUrl) {
                        mUserHead.setImageBitmap(photoCompress);
                        ToastUtils.showShort(mActivity, R.string.toast_upload_success);
                        new UpdateInfoTask(tvUserName.getText().toString().trim(), fileName).execute();
                    }

                    @Override
                    public void onFailed(String imgUrl) {
                        ToastUtils.showShort(mActivity, R.string.toast_upload_failed);
                    }
                });
            }
        }
    }

    private void showShareDialog() {
        // The dialog is shown before its window content is replaced. The custom share layout is
        // then docked at the bottom at full width.
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_share);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.findViewById(R.id.ll_wechat_friends).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a "user/shareApp" page view through PVManager before opening the WeChat
                // friends share.
                PVManager.send(getActivity(), "user/shareApp");
                showShare(true, Wechat.NAME);
                mAlertDialog.cancel();
            }
        });
        mWindow.findViewById(R.id.ll_wechat_moments).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same page-view record as the friends item, then shares to WeChat Moments.
                PVManager.send(getActivity(), "user/shareApp");
                showShare(true, WechatMoments.NAME);
                mAlertDialog.cancel();
            }
        });
    }

    /**
     * Configures a ShareSDK OnekeyShare with the shared title and text, dialog mode and SSO
     * disabled for authorization. When a platform is given it is fixed, so the share goes straight
     * to that platform. The per-platform fields are then filled by ShareContentCustomizeDemo.
     */
    private void showShare(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(text);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        oks.show(mActivity);
    }

    /**
     * onShare runs for the target platform just before sending. Both WeChat branches use the
     * webpage share type with the app logo bitmap and the same fixed link. Moments also sets text
     * as both body and title, while WeChat friends keeps the title from showShare. Other platforms
     * keep the defaults.
     */
    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            Bitmap wxbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
            if (WechatMoments.NAME.equals(platform.getName())) {
                paramsToShare.setText(text);
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setUrl("http://www.app-share.example");
                paramsToShare.setImageData(wxbitmap);
                paramsToShare.setTitle(text);
            } else if (Wechat.NAME.equals(platform.getName())) {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setImageData(wxbitmap);
                paramsToShare.setTitleUrl("http://www.app-share.example");
                paramsToShare.setSiteUrl("http://www.app-share.example");
                paramsToShare.setUrl("http://www.app-share.example");
            }
        }
    }

    /**
     * Sends the nickname and icon key through fillPersonalInfo off the main thread. With code
     * "200" and a non-null result, that result is cast to String, stored as the icon of the local
     * UserInfo row, and loadData refreshes the views. Code "401" triggers a token refresh. Any
     * other code shows a submit-failed toast, and a null response shows a server-error toast.
     */
    public class UpdateInfoTask extends AsyncTask<Void, Void, ApiResponse<?>> {

        private String nickName;
        private String icon;

        public UpdateInfoTask(String name, String imgPath) {
            nickName = name;
            icon = imgPath;
        }

        @Override
        protected ApiResponse<?> doInBackground(Void... params) {

            // Created lazily here too, so the task works even if loadData never ran.
            if (mUserService == null) {
                mUserService = new UserService();
            }

            return mUserService.fillPersonalInfo(nickName, icon);
        }

        @Override
        protected void onPostExecute(ApiResponse<?> response) {
            if (response != null) {
                if (response.getResult() != null && "200".equals(response.getCode())) {
                    String imgUrl = (String) response.getResult();
                    try {
                        UserInfo info = ChengXieApp.dbUtils.findFirst(UserInfo.class);
                        if (info != null) {
                            info.setIcon(imgUrl);
                            ChengXieApp.dbUtils.saveOrUpdate(info);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    loadData();
                } else if ("401".equals(response.getCode())) {
                    // An AsyncTask instance can run only once, so a new UpdateInfoTask with the
                    // same arguments is handed to OnTokenTimeOutListener to run after the token
                    // refresh.
                    new RefreshTokenTask(new OnTokenTimeOutListener(mActivity, new UpdateInfoTask(nickName, icon)), mActivity).execute();
                } else {
                    ToastUtils.showShort(mActivity, R.string.toast_submit_failed);
                }
            } else {
                ToastUtils.showShort(mActivity, R.string.toast_server_error);
            }
        }
    }
}
