/*
 * Lets the user set an avatar and a nickname, then submits both and moves on to MainActivity. The
 * avatar goes through an action sheet, then a gallery pick (request 100) or a camera shot (request
 * 5), then the system crop (request 6), then doUpload, which uploads a copy and stores its remote
 * key in uploadImgUrl. photoUrl and saveUri carry Uris across startActivityForResult so
 * onActivityResult can continue the chain. The submit button checks the avatar and name, then runs
 * FillInfoTask, which saves on the server, updates the local UserInfo row and closes this screen.
 * The Back key is swallowed, so submitting is the way forward.
 */
package com.renredex.cxbx.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.ActionSheetDialog;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.BitmapUtil;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.UploadUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.UserService;

import java.io.File;
import java.util.UUID;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView addAvatar;
    /**
     * Image to crop: the blank MediaStore row made for a camera shot, or a Uri returned by the
     * camera or gallery. It is a field because it must outlive the trip to the other activity.
     */
    private Uri photoUrl;
    /**
     * File Uri the crop writes to. It is set in startPhotoZoom before the crop starts and read
     * back for request 6.
     */
    private Uri saveUri;
    private UserService mUserService;
    private EditText etNickName;

    /**
     * Remote avatar path, either from stored login info or "user/icon/<name>.jpg" after an upload
     * succeeds; while empty, submission is refused.
     */
    private String uploadImgUrl;
    private String mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        // mUserService is created lazily inside FillInfoTask, so a separate instance reads the
        // stored login here.
        UserInfo entity = new UserService().getLoginInfo();
        if (entity != null) {
            String userIcon = entity.getIcon();
            String userNick = entity.getNickName();
            // A stored avatar counts as uploaded, so enterHomePage needs no new upload for it.
            uploadImgUrl = entity.getIcon();

            if (!TextUtils.isEmpty(userIcon)) {
                ImageUtils.loadImage(addAvatar, userIcon);
            }
            if (!TextUtils.isEmpty(userNick)) {
                etNickName.setText(userNick);
                // Puts the cursor after the prefilled name so typing appends to it.
                etNickName.setSelection(userNick.length());
            }
        }
    }

    private void initView() {
        addAvatar = (CircleImageView) findViewById(R.id.civ_add_avatar);
        addAvatar.setOnClickListener(this);
        findViewById(R.id.btn_enter_cx).setOnClickListener(this);
        etNickName = (EditText) findViewById(R.id.et_nickname);
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_personal_info));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_add_avatar:
                // Both actions need a network; without one they only show a toast.
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    addAvatar();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
            case R.id.btn_enter_cx:
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    enterHomePage();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is consumed (true is returned) and only shows a toast, so Back never closes this
        // screen; a successful FillInfoTask finishes it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtils.showShort(getApplicationContext(), R.string.label_back_toast);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void enterHomePage() {
        // Checked in order: avatar, non-empty name, then trimmed length 2 to 20. Example: " A "
        // trims to "A", length 1, so the length toast shows; "Ab" passes.
        mNickName = etNickName.getText().toString().trim();
        if (TextUtils.isEmpty(uploadImgUrl)) {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_please_upload_avatar);
        } else if (TextUtils.isEmpty(mNickName)) {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_please_input_name);
        } else if (mNickName.length() < 2 || mNickName.length() > 20) {
            ToastUtils.showShort(getApplicationContext(), R.string.label_name_length);
        } else {
            new FillInfoTask(mNickName, uploadImgUrl).execute();
        }
    }

    private void addAvatar() {
        // Either sheet item leads to the crop step through onActivityResult.
        new ActionSheetDialog(PersonalInfoActivity.this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.label_choose_from_the_gallery), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                openGallery();
                            }
                        }).addSheetItem(getString(R.string.label_take_photo), ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        takePhotos();
                    }
                }).show();
    }

    private void openGallery() {
        Intent intentImage = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 100 routes the pick back to the gallery case in onActivityResult.
        startActivityForResult(intentImage, 100);
    }

    private void takePhotos() {
        String sdcardState = Environment.getExternalStorageState();
        // External storage must be mounted because the photo row is inserted into the external
        // image store.
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //将拍摄结果保存在图库并且返回指向该图片的Uri
            ContentValues values = new ContentValues();
            // Empty ContentValues make a blank image row; the camera fills the Uri it returns.
            photoUrl = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUrl);
            // Request code 5 is the camera case in onActivityResult.
            startActivityForResult(intentCamera, 5);
        } else {
            Toast.makeText(PersonalInfoActivity.this, R.string.msg_sdcard_not_exist, Toast.LENGTH_LONG).show();
        }
    }

    private void startPhotoZoom(Uri uri) {
        // System crop at a 1:1 aspect with 300x300 output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        String imageDir = Constants.SdCard.getImageDir();
        // Each crop gets a fresh name from the current milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        String path = imageDir + File.separator + fileName;
        File file = new File(path);

        saveUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        // With return-data false, the crop result is read from the saveUri file rather than from
        // intent extras; request code 6 routes it to doUpload.
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 6);
    }

    private void doUpload(int resultCode, Uri saveUri) {
        // A cancelled crop, or one that wrote no file, uploads nothing and shows no message.
        if (RESULT_OK == resultCode && saveUri != null) {
            // getPath yields a filesystem path here because saveUri comes from Uri.fromFile.
            String photo = saveUri.getPath();
            File file = new File(photo);
            if (file.exists()) {
                showPreProgressDialog(R.string.toast_uploading);

                // A UUID without dashes is 32 hex characters, so newName is 36 characters with
                // ".jpg".
                String tempGuid = UUID.randomUUID().toString().replace("-", "");
                String newName = tempGuid + ".jpg";
                final String newPath = Constants.SdCard.getImageDir() + File.separator + newName;
                // BitmapUtil writes from the crop output to newPath, and that new file, not the
                // crop output, is uploaded.
                BitmapUtil.saveBitmap2Sdcard(photo, newPath);
                // Remote key under "user/icon/". It also becomes uploadImgUrl on success.
                final String fileName = "user/icon/" + newName;

                UploadUtils uploadUtils = new UploadUtils();
                uploadUtils.uploadImage(PersonalInfoActivity.this, newPath, fileName);
                uploadUtils.setCallback(new UploadUtils.Callback() {
                    @Override
                    public void onSuccess(String imgUrl) {
                        ImageUtils.loadImage(addAvatar, "file://" + newPath);
                        uploadImgUrl = fileName;
                        dismissPreProgressDialog();
                    }

                    @Override
                    public void onFailed(String imgUrl) {
                        dismissPreProgressDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        switch (requestCode) {
            case 5:
                if (RESULT_OK == resultCode) {
                    if (data != null && data.getData() != null) {
                        // A camera that returns its own data Uri replaces the pre-inserted
                        // photoUrl. If it returns none, the Uri set in takePhotos is kept.
                        photoUrl = data.getData();
                        ImageUtils.updateGrally(this, photoUrl);
                    }
                    // The photo, whether from the inserted row or the camera's own Uri, goes on to
                    // the crop.
                    startPhotoZoom(photoUrl);
                }
                break;
            case 6:
                // resultCode is passed on so doUpload can ignore a cancelled crop.
                if (saveUri != null) {
                    doUpload(resultCode, saveUri);
                }
                break;
            case 100:
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        // If the picker returns no data, photoUrl keeps whatever value it held
                        // before.
                        photoUrl = data.getData();
                    }
                    startPhotoZoom(photoUrl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the nickname and icon path off the UI thread, then handles the response on it.
     */
    public class FillInfoTask extends AsyncTask<Void, Void, ApiResponse<?>> {

        private String nickName;
        private String icon;

        public FillInfoTask(String nickName, String icon) {
            this.nickName = nickName;
            this.icon = icon;
        }

        @Override
        protected ApiResponse<?> doInBackground(Void... params) {
            // Created on the first run and reused by later tasks, including retries.
            if (mUserService == null) {
                mUserService = new UserService();
            }

            return mUserService.fillPersonalInfo(nickName, icon);
        }

        @Override
        protected void onPostExecute(ApiResponse<?> apiResponse) {

            if (apiResponse != null) {
                // Success needs code "200" and a non-null result, which is cast to String as the
                // server's icon value.
                if ("200".equals(apiResponse.getCode()) && apiResponse.getResult() != null) {
                    String uploadIcon = (String) apiResponse.getResult();
                    if (!TextUtils.isEmpty(uploadIcon)) {
                        try {
                            // Only the first UserInfo row is updated; if there is none, nothing is
                            // saved but navigation still happens. A DbException is only printed.
                            UserInfo entity = ChengXieApp.dbUtils.findFirst(UserInfo.class);
                            if (entity != null) {
                                entity.setIcon(uploadIcon);
                                entity.setNickName(nickName);

                                ChengXieApp.dbUtils.saveOrUpdate(entity);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs for every "200" response with a result, even when the icon string was
                    // empty.
                    ActivityUtils.openPage(PersonalInfoActivity.this.getApplicationContext(), MainActivity.class);
                    PersonalInfoActivity.this.finish();
                } else if ("401".equals(apiResponse.getCode())) {
                    // An AsyncTask instance executes only once, so a fresh FillInfoTask with the
                    // same nickname and icon goes to RefreshTokenTask.
                    new RefreshTokenTask(new OnTokenTimeOutListener(PersonalInfoActivity.this, new
                            FillInfoTask(nickName,
                            icon)), PersonalInfoActivity.this).execute();
                } else {
                    // Other codes get a generic submit-failed toast; a null response gets the
                    // server-error toast.
                    ToastUtils.showShort(PersonalInfoActivity.this.getApplicationContext(), R.string
                            .toast_submit_failed);
                }
            } else {
                ToastUtils.showShort(PersonalInfoActivity.this.getApplicationContext(), R.string.toast_server_error);
            }
        }
    }
}
