/*
 * Shows a commune's QR code image with its name and boss name, and shares a captioned snapshot of
 * that area to WeChat chat or moments. initView binds the views and sets the default captions.
 * initData then reads the intent extras and starts GetCommuneQRCodeTask when the commune id is
 * positive and a network connection exists. The task fetches an image URL from CommuneService
 * behind a progress dialog, loads it into the image view, and retries through RefreshTokenTask on
 * "401". create2DCode builds a QR bitmap locally from a string using ZXing.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.ShareUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.service.CommuneService;

public class CommuneQrCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgQrCode;
    private TextView tvCommuneName;
    private TextView tvBoss;
    private TextView tvShareOne;
    private TextView tvShareTwo;
    /**
     * Container whose rendered content becomes the shared image.
     */
    private LinearLayout llShareView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commune_qr_code);
        initView();
    }

    private void initView() {

        llShareView = (LinearLayout) findViewById(R.id.ll_share_view);
        findViewById(R.id.tv_share_to_weixin).setOnClickListener(this);
        findViewById(R.id.tv_share_to_friends).setOnClickListener(this);

        tvCommuneName = (TextView) findViewById(R.id.tv_commune_name);
        tvBoss = (TextView) findViewById(R.id.tv_boss);
        imgQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        tvShareOne = (TextView) findViewById(R.id.tv_share_one);
        tvShareTwo = (TextView) findViewById(R.id.tv_share_two);
        tvShareOne.setText(R.string.label_you_are_so_smart);
        tvShareTwo.setText(R.string.label_scan_qr_code);
        initActionBar();
        initData();

    }

    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // getExtras is read without a null check, so the intent must carry extras; the id is
            // -1 when missing, which skips the fetch below.
            long communeId = bundle.getLong("communeId", -1);
            String communeName = bundle.getString("communeName");
            tvCommuneName.setText(communeName);
            String bossName = bundle.getString("bossName");
            tvBoss.setText(bossName);
            // Zero or negative ids, including the -1 default, leave the name fields filled but
            // request no image.
            if (communeId > 0) {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    new GetCommuneQRCodeTask(String.valueOf(communeId)).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        }
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_qr_code));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
    }

    private class GetCommuneQRCodeTask extends AsyncTask<Void, Void, ApiResponse<String>> {

        private String communeId;
        private CommuneService mCommuneService;

        public GetCommuneQRCodeTask(String communeId) {
            this.communeId = communeId;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute, which dismisses it on every branch.
            showPreProgressDialog(R.string.label_page_loading);
        }

        @Override
        protected ApiResponse<String> doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.getCommuneQRCode(communeId, 2);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> response) {

            if (response != null) {
                // Needs a non-null result and a code ending in "200"; an empty URL string leaves
                // the image unchanged without a toast.
                if (response.getResult() != null && response.getCode().endsWith("200")) {
                    String qrCodeUrl = response.getResult();
                    if (!TextUtils.isEmpty(qrCodeUrl)) {
                        ImageUtils.loadImage(imgQrCode, qrCodeUrl);
                    }
                } else if ("401".equals(response.getCode())) {
                    // A fresh task is needed because an AsyncTask instance runs only once; the
                    // dialog below is still dismissed on this branch.
                    new RefreshTokenTask(new OnTokenTimeOutListener(CommuneQrCodeActivity.this,new GetCommuneQRCodeTask(communeId)),CommuneQrCodeActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
            dismissPreProgressDialog();
        }

    }

    @SuppressWarnings("static-access")
    public Bitmap create2DCode(String str) throws WriterException {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        int size = ActivityUtils.dip2px(getApplicationContext(), 300);
        // Throws WriterException if ZXing cannot encode the string; the size is 300dp converted to
        // pixels through ActivityUtils.dip2px.
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size);
        // The dimensions are read back from the matrix rather than reused from size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: at width 600, module (x=5, y=2) lands at 2*600+5 = 1205.
                    // Unset modules stay 0, which in ARGB_8888 is fully transparent rather than
                    // white.
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because rows are packed without padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

	@Override
	public void onClick(View v) {
		// Both share ids route to shareQRCode; any other view id is ignored.
		switch (v.getId()) {
		case R.id.tv_share_to_weixin:
			shareQRCode(Wechat.NAME);
			break;
		case R.id.tv_share_to_friends:
			shareQRCode(WechatMoments.NAME);
			break;
		}
	}
	
	/**
	 * Swaps the captions to the invitation text before llShareView is converted, so the snapshot
	 * carries them, and restores the on-screen captions afterwards. The conversion must stay
	 * between the two caption changes, or the shared image would show the wrong text.
	 */
	private void shareQRCode(String platform) {
		tvShareOne.setText(R.string.label_scan_join_him);
		tvShareTwo.setText(R.string.label_bx_become_funny);
		ShareUtils.convertViewToBitmap(llShareView);
		ShareUtils.shareToPlatform(this, platform);
		tvShareOne.setText(R.string.label_you_are_so_smart);
		tvShareTwo.setText(R.string.label_scan_qr_code);
	}

}
