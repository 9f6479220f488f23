/*
 * Uploads one local JPEG to an Alibaba OSS bucket and reports the outcome through a Callback.
 * uploadImage starts a resumable background upload, whose result is posted as a message to a
 * Handler. The Handler turns what 1 into onSuccess with the file's resource URL, and what 0 into a
 * toast plus onFailed. setCallback can be called before or during an upload, since the callback is
 * read only when the message is handled.
 */
package com.renredex.cxbx.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;

import java.io.FileNotFoundException;

/**	上传工具类
 * 
 */
@SuppressLint("NewApi")
public class UploadUtils {

	private OSSBucket bucket;
	private OSSService ossService;
	private String TAG = "Upload";
	private Context mContext;
	private int index = 0;
	private Callback mCallback;

	/**
	 * 回调接口
	 */
	public interface Callback {

		public void onSuccess(String imgUrl);
		public void onFailed(String errorMsg);
	}
	
	/**
	 * 设置回调监听
	 */
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * 上传图片
	 */
	public void uploadImage(Context context, final String filePath, final String imgName) {
		this.mContext = context;
		ossService = OSSServiceProvider.getService();
		// The service's clock is set from the device time, in epoch seconds, before each upload.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		bucket = ossService.getOssBucket(Constants.ALI_BUCKET_NAME);
		
		// imgName becomes the object key in the bucket named by Constants.ALI_BUCKET_NAME.
		final OSSFile ossFile = ossService.getOssFile(bucket, imgName);
		try {
			// 根据图片路径上传图片
			ossFile.setUploadFilePath(filePath, "image/jpeg");
			// 开始异步传输
			ossFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					// 上传成功
					Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
					Message msg = Message.obtain();
					msg.obj = ossFile.getResourceURL();
					msg.what = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					// 上传出错
					Log.e(TAG, "[onFailure] - upload " + objectKey
							+ " failed!\n" + ossException.toString());
					handler.sendEmptyMessage(0);
					ossException.printStackTrace();
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
					// 上传进度更新
					Log.d(TAG, "[onProgress] - current upload " + objectKey
							+ " bytes: " + byteCount + " in total: " + totalSize);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing local file takes the same failure path as an upload error.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 用于处理网络成功或者失败的回调
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created without a Looper argument, so it runs on the thread that
			// built this object, and the callback methods run there rather than on the upload
			// thread.
			switch (msg.what) {
			case 0:
				ToastUtils.showShort(mContext, R.string.toast_upload_failed);
				if(mCallback != null) {// 如果存在回调监听，则直接执行回调监听里面的失败回调函数
					// Failure messages are sent without obj, so errorMsg is null here.
					mCallback.onFailed((String) msg.obj);
				}
				break;
			case 1:
				if(mCallback != null) {// 如果存在回调监听，则直接执行回调监听里面的成功回调函数
					mCallback.onSuccess((String)msg.obj);
				}
				break;
			}
		}
	};
	
	/**
	 * 判断Context是否有效
	 */
	private boolean isValidContext(Context context) {
		// The context must be an Activity; the result is true only while that Activity is neither
		// finishing nor destroyed.
		Activity activity = (Activity) context;
		if (!activity.isDestroyed() && !activity.isFinishing()) {
			return true;
		}
		Log.i("QingNiao", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
		return false;
	}
}
