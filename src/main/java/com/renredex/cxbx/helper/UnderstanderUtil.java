/*
 * Drives iFlytek semantic understanding from speech or from text. The constructor creates both
 * understanders at once and opens the com.iflytek.setting preferences. startUnderstander applies
 * those settings and starts recording, while startTextUnderstander submits a string. Results from
 * either path are posted to the UI thread of the Activity given as context and passed to the
 * single callback, and onDestroy releases both engines. onResume and onPause report page starts
 * and ends to FlowerCollector and follow the host's lifecycle.
 */
package com.renredex.cxbx.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.sunflower.FlowerCollector;

/** 语音理解帮助类
 * 
 */
public class UnderstanderUtil {

    	// 语义理解对象（语音到语义）。
	private SpeechUnderstander mSpeechUnderstander;
	// 语义理解对象（文本到语义）。
	private TextUnderstander mTextUnderstander;
	/**
	 * A single toast reused by showTip, so a new tip replaces the text of the last one instead of
	 * queueing another toast.
	 */
	private Toast mToast;
	/**
	 * Static, so each new instance points it again at the same preference file.
	 */
	private static SharedPreferences mSharedPreferences;

	// 本地配置参数存储的文件名
	public static final String PREFER_NAME = "com.iflytek.setting";
	int ret = 0;
	private Context mContext;
	protected static final String TAG = "UnderstanderUtil";
	private OnUnderstanderResultCallback onUnderstanderResultCallback;
	
	
	
	/**
	 * 回调监听
	 */
	public interface OnUnderstanderResultCallback {

		/**
		 * 识别成功结果返回
		 */
		public void onResult(String result);
	}
	
	/**
	 * 构造器
	 */
	@SuppressLint("ShowToast")
	public UnderstanderUtil(Context mContext, OnUnderstanderResultCallback onUnderstanderResultCallback) {
		this.mContext = mContext;
		this.onUnderstanderResultCallback = onUnderstanderResultCallback;
		mSharedPreferences = mContext.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
		// 初始化对象
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(mContext, speechUnderstanderListener);
		mTextUnderstander = TextUnderstander.createTextUnderstander(mContext, textUnderstanderListener);
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
	}
	
	/**
	 * 开始语音理解
	 */
	public void startUnderstander() {
		// 设置参数
		setParam();
		// Acts as a toggle: a call while a session is running ends its recording, so its result
		// can still arrive, instead of starting a new session.
		if (mSpeechUnderstander.isUnderstanding()) {// 开始前检查状态
			mSpeechUnderstander.stopUnderstanding();
		} else {
			// A nonzero return code means the session did not start.
			ret = mSpeechUnderstander.startUnderstanding(mRecognizerListener);
			if (ret != 0) {
				showTip("语义理解失败");
			}
		}
	}
	
	/**
	 * 开始文本理解
	 */
	public void startTextUnderstander(String text) {
		// If a text request is still pending, it is cancelled and this text is not submitted; the
		// caller has to call again.
		if (mTextUnderstander.isUnderstanding()) {
			mTextUnderstander.cancel();
		} else {
			ret = mTextUnderstander.understandText(text, textListener);
			if (ret != 0) {
				showTip("语义理解失败");
			}
		}
	}
	
	/**
	 * 停止语音理解
	 */
	public void stopUnderstander() {
		mSpeechUnderstander.stopUnderstanding();
	}
	
	/**
	 * 取消语音理解
	 */
	public void cancelUnderstander() {
		mSpeechUnderstander.cancel();
	}

	/**
	 * 销毁
	 */
	public void onDestroy() {
		// Cancel comes before destroy so that no session is left running; the text engine is
		// cancelled only if it is busy, then destroyed either way.
		mSpeechUnderstander.cancel();
		mSpeechUnderstander.destroy();

		if (mTextUnderstander.isUnderstanding()) {
			mTextUnderstander.cancel();
		}
		mTextUnderstander.destroy();
	}

	public void onResume() {
		FlowerCollector.onResume(mContext);
		FlowerCollector.onPageStart(TAG);
	}

	public void onPause() {
		FlowerCollector.onPageEnd(TAG);
		FlowerCollector.onPause(mContext);
	} 
	
	/**
	 * 显示Toast
	 */
	private void showTip(String string) {
		mToast.setText(string);
		mToast.show();
	}

	/**
	 * 设置语音理解参数
	 */
	public void setParam() {
		// Any value but en_us becomes the Chinese accent, with mandarin used when nothing is
		// stored.
		String lag = mSharedPreferences.getString("understander_language_preference", "mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mSpeechUnderstander.setParameter("language", "en_us");
		} else {
			// 设置语言
			mSpeechUnderstander.setParameter("language", "zh_cn");
			// 设置语言区域
			mSpeechUnderstander.setParameter("accent", lag);
		}
		// Values are stored and passed as strings; unset keys fall back to 4000 for vad_bos and
		// 1000 for vad_eos.
		mSpeechUnderstander.setParameter("vad_bos", mSharedPreferences.getString("understander_vadbos_preference", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mSpeechUnderstander.setParameter("vad_eos", mSharedPreferences.getString("understander_vadeos_preference", "1000"));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mSpeechUnderstander.setParameter("asr_ptt",mSharedPreferences.getString("understander_punc_preference", "1"));
		// 设置音频保存路径
		mSpeechUnderstander.setParameter("asr_audio_path",Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}
	
	/**
	 * 监听器
	 */
	private SpeechUnderstanderListener mRecognizerListener = new SpeechUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					if (null != result) {
						// 显示
						String text = result.getResultString();
						// An empty result string is dropped without notice; only a null result
						// produces the tip.
						if (!TextUtils.isEmpty(text)) {
							if (onUnderstanderResultCallback != null) {
								onUnderstanderResultCallback.onResult(text);
							}
						}
					} else {
						showTip("识别结果不正确。");
					}
				}
			});
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * 【讯飞语音理解】监听器
	 */
	private TextUnderstanderListener textListener = new TextUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					if (null != result) {
						// 显示
						Log.d(TAG, "understander result：" + result.getResultString());
						String text = result.getResultString();
						if (!TextUtils.isEmpty(text)) {
							if (onUnderstanderResultCallback != null) {
								onUnderstanderResultCallback.onResult(text);
							}
						}
					} else {
						Log.d(TAG, "understander result:null");
						showTip("识别结果不正确。");
					}
				}
			});
		}

		@Override
		public void onError(SpeechError error) {
		}
	};

	/**
	 * 【讯飞语音理解】初始化监听器。
	 */
	private InitListener speechUnderstanderListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "speechUnderstanderListener init() code = " + code);
			// Code 0 means success; any other code is only logged and shown as a toast.
			if (code != 0) {
				showTip("初始化失败");
			}
		}
	};
	
	/**
	 * 【讯飞语音理解】初始化监听器。 
	 */
	private InitListener textUnderstanderListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG,"textUnderstanderListener init() code = " + code);
			if (code != 0) {
				showTip("初始化失败");
			}
		}
	};
}
