/*
 * Wraps iFlytek dictation. StartRecord builds the listeners, then the recognizer and the dialog,
 * applies parameters read from the app's shared preferences, and starts listening either through
 * the dialog or directly. Both listeners pass each result to printResult, which files it under its
 * sn field and hands the callback all the text gathered so far in this session. stopListening ends
 * capture, and disConnect cancels and destroys the recognizer; both do nothing until StartRecord
 * has created it.
 */
package com.renredex.cxbx.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 讯飞语音识别工具
 * 
 */
public class SpeechUtil {

	private static String TAG = "ServiceFragment";
	private Context mContext;
	private InitListener mInitListener;// 初始化监听器
	private SpeechRecognizer mRecognizer; // 语音识别对象
	private RecognizerDialog mRecognizerDialog; // 语音识别Dialog
	private SharedPreferences mSharedPreferences;// 本地 Preference
	private RecognizerDialogListener recognizerDialogListener;
	/**
	 * Keyed by each result's sn value. The linked map keeps insertion order, so joining the values
	 * rebuilds the sentence, and a repeated sn replaces its text in the same position.
	 */
	private HashMap<String, String> mRecognizeResults = new LinkedHashMap<String, String>();
	private RecognizerListener recognizerListener; // 语音识别监听器
	private String mEngineType = "cloud";// 听写使用的云端和本地引擎
	int ret = 0;
	private OnSpeechResultCallback onSpeechResultCallback;

	public SpeechUtil(Context context, OnSpeechResultCallback onResultCallback) {
		this.mContext = context;
		this.onSpeechResultCallback = onResultCallback;
	}

	/**
	 * 初始化并开始语音识别
	 */
	public void StartRecord() {
		// The listeners must exist first, because initData passes mInitListener to the recognizer
		// and the dialog, and setParam needs the recognizer and preferences that initData sets.
		initListener();
		initData();
		setParam();
		showSpeechDialog();
	}

	/**
	 * 停止识别
	 */
	public void stopListening() {
		if (mRecognizer != null) {
			mRecognizer.stopListening();
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		initInitListener();
		initRecognizerListener();
		initRecognizerDialogListener();
	}

	public void initData() {
		mRecognizer = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		mRecognizerDialog = new RecognizerDialog(mContext, mInitListener);
		// Taken from the application's static field; setParam and showSpeechDialog both read it,
		// so it must be non-null by the time StartRecord runs.
		mSharedPreferences = ChengXieApp.mSharedPreferences;		
	}
	
	public void setParam() {
		mRecognizer.setParameter("params", null);
		mRecognizer.setParameter("engine_type", mEngineType);
		mRecognizer.setParameter("result_type", "json");
		// Any stored value other than en_us is used as the Chinese accent; with nothing stored,
		// the language is zh_cn and the accent is mandarin.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			mRecognizer.setParameter("language", "en_us");
		} else {
			mRecognizer.setParameter("language", "zh_cn");
			mRecognizer.setParameter("accent", lag);
		}
		mRecognizer.setParameter("vad_bos",
				mSharedPreferences.getString("iat_vadbos_preference", "15000"));
		mRecognizer.setParameter("vad_eos",
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		mRecognizer.setParameter("asr_ptt",
				mSharedPreferences.getString("iat_punc_preference", "1"));
		mRecognizer.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
		mRecognizer.setParameter("asr_dwa",
				mSharedPreferences.getString("iat_dwa_preference", "0"));
	}

	/**
	 * 显示语音识别对话框
	 */
	private void showSpeechDialog() {
		// Each session starts from an empty map, so text from an earlier recording is not put in
		// front of the new result.
		mRecognizeResults.clear();
		// With the preference unset, the dialog is shown; otherwise recognition runs without it
		// and results come to recognizerListener instead of recognizerDialogListener.
		boolean isShowDialog = mSharedPreferences.getBoolean(mContext.getString(R.string.pref_key_iat_show), true);
		if (isShowDialog) {
			// 显示听写对话框
			mRecognizerDialog.setListener(recognizerDialogListener);
			mRecognizerDialog.setParameter("domain", "iat");
			mRecognizerDialog.setParameter("result_type", "json");
			mRecognizerDialog.setParameter("nlp_version", "2.0");
			mRecognizerDialog.setParameter("params", "sch=1");
			mRecognizerDialog.show();
		} else {
			/**
			 * 不显示听写对话框
			 */
			ret = mRecognizer.startListening(recognizerListener);
		}
	}
	

	private void printResult(RecognizerResult results) {
		// Results arrive as JSON strings; KDVoiceParser extracts the text, while sn is read
		// separately. If parsing fails, sn stays null and the segment is stored under the null
		// key, which the linked map accepts.
		String text = KDVoiceParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mRecognizeResults.put(sn, text);

		// The callback receives the whole session text each time, not just the new piece. Segments
		// with sn 1 and sn 2, for example, produce two calls: the first with the first text, the
		// second with both texts joined.
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mRecognizeResults.keySet()) {
			resultBuffer.append(mRecognizeResults.get(key));
		}
		if (onSpeechResultCallback != null) {
			onSpeechResultCallback.onResult(resultBuffer.toString());
		}
	}

	private void showTip(final String str) {
		Log.v(TAG, "str");
		ToastUtils.showShort(mContext, str);
	}
	
	/**
	 * 取消并销毁识别对象
	 */
	public void disConnect() {
		if (mRecognizer != null) {
			mRecognizer.cancel();
			mRecognizer.destroy();
		}
	}

	/**
	 * 【讯飞语音】初始化监听器
	 */
	private void initInitListener() {
		// Only logs the init code; a failed initialisation is not passed on to the caller.
		mInitListener = new InitListener() {
			@Override
			public void onInit(int code) {
				Log.d(TAG, "SpeechRecognizer init() code = " + code);
			}
		};
	}

	/**
	 * 【讯飞语音】初始化语音识别监听器
	 */
	private void initRecognizerListener() {
		recognizerListener = new RecognizerListener() {
			@Override
			public void onVolumeChanged(int volume) {

			}
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				// When no dialog is used, every result also shows its raw JSON string in a toast.
				showTip("结果： " + results.getResultString());
				Log.d(TAG, results.getResultString());
				printResult(results);
			}
			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

			}

			@Override
			public void onError(SpeechError error) {
				showTip(error.getPlainDescription(false));
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onBeginOfSpeech() {
			}
		};
	}

	/**
	 * 【讯飞语音】初始化语音识别dialog监听
	 */
	private void initRecognizerDialogListener() {
		recognizerDialogListener = new RecognizerDialogListener() {
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				// The dialog is dismissed and its listener cleared only with the last result, so
				// every segment is delivered.
				if(isLast && mRecognizerDialog.isShowing()) {
					mRecognizerDialog.dismiss();
					mRecognizerDialog.setListener(null);
				}
				printResult(results);
			}
			@Override
			public void onError(SpeechError error) {
			}
		};
	}

	/**
	 * 回调监听
	 */
	public interface OnSpeechResultCallback {

		/**
		 * 识别成功该函数被调用
		 */
		public void onResult(String result);
	}
}
