/*
 * Has no layout of its own: it starts the camera at once, and all the work happens when the
 * picture returns. The photo is written to scan.jpg in the image directory, decoded and scanned
 * for a QR code. The code's communeId query parameter decides whether ScanResultActivity opens or
 * an invalid-code toast shows. In every case the page then sets result 20 and finishes.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;

import java.io.File;

/**
 * 扫一扫: takes a picture with the camera app, reads the commune QR code in it (as
 * CommuneQrCodeActivity shows it) and opens ScanResultActivity with that "communeId".
 */
public class ScanActivity extends BaseActivity {

    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.label_scan_qr_code));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        // The same file is overwritten by each scan.
        photoUri = Uri.fromFile(new File(Constants.SdCard.getImageDir(), "scan.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 5 is not checked when the result comes back; any OK result is read as this
        // photo.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // decodeFile returns null when the file is missing or unreadable, and readCommuneId
            // turns that into -1.
            long communeId = readCommuneId(BitmapFactory.decodeFile(photoUri.getPath()));
            if (communeId > 0) {
                Bundle bundle = new Bundle();
                bundle.putLong("communeId", communeId);
                startActivity(new Intent(this, ScanResultActivity.class).putExtras(bundle));
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_qr_code_invalid);
            }
        }
        // Also reached when the camera was cancelled, so backing out of the camera closes this
        // page as well.
        setResult(20);
        finish();
    }

    /**
     * The commune's QR code holds its address on the server, with the "communeId" parameter.
     *
     * @return the id, or -1 when the picture holds no such code
     */
    private long readCommuneId(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel at full size, the form RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            String communeId = Uri.parse(text).getQueryParameter("communeId");
            // Only plain digits are parsed, so a sign fails. "0" parses, but the caller's > 0
            // check rejects it.
            return !TextUtils.isEmpty(communeId) && TextUtils.isDigitsOnly(communeId) ? Long.parseLong(communeId) : -1;
        } catch (ReaderException | UnsupportedOperationException e) {
            return -1;
        }
    }
}
