/*
 * Records a spoken phrase while the record button is held down and returns the recognised text to
 * the caller. Pressing starts an UnderstanderUtil and releasing stops it, with isListening keeping
 * the two steps paired. The UnderstanderUtil callback then sets RESULT_OK with "resultString" and
 * finishes the activity.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.UnderstanderUtil;
import com.renredex.cxbx.impl.PVManager;

public class RecordingActivity extends BaseActivity {
	/**
	 * Keeps repeated down or up events from starting or stopping listening twice.
	 */
	private boolean isListening = false;
	private TextView tv_record_summary;
	private ImageButton ib_record;
	private UnderstanderUtil mUnderstanderUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		initActionBar();
		initView();
	}

	private void initView() {
		tv_record_summary = (TextView) findViewById(R.id.tv_record_summary);
		ib_record = (ImageButton) findViewById(R.id.ib_record);
		ib_record.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按压
					if (!isListening) {
						isListening = true;
						setActionBarTitle(getString(R.string.label_voice_recording));
						tv_record_summary
								.setText(R.string.label_record_ok_when_release);
						startListening();
						// Each start and end of voice input is reported to PVManager under its own
						// event name.
						PVManager.send(RecordingActivity.this, "expense/voiceInputBegin");
					} 
					break;

				case MotionEvent.ACTION_UP:// 释放
					if (isListening) {
						isListening = false;
						setActionBarTitle(getString(R.string.label_voice_record));
						tv_record_summary
								.setText(getString(R.string.label_start_record_when_press));
						stopListening();
						PVManager.send(RecordingActivity.this, "expense/voiceInputEnd");
					}
					break;
				}
				// Returning false leaves the ImageButton's own touch handling in place, so it
				// keeps receiving the press and the release.
				return false;
			}
		});
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_voice_recording));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recently created UnderstanderUtil is held here, because each press creates
		// a new one.
		if (mUnderstanderUtil != null) {
			mUnderstanderUtil.onDestroy();
		}
	}

	/**
	 * 开始语义理解
	 */

	private void startListening() {
		// The new instance replaces the field, and its result callback ends the activity through
		// setResult(String).
		mUnderstanderUtil = new UnderstanderUtil(this,
				new UnderstanderUtil.OnUnderstanderResultCallback() {

					@Override
					public void onResult(String resultString) {
						setResult(resultString);
					}
				});
		mUnderstanderUtil.startUnderstander();
	}

	/**
	 * 停止语义理解
	 */
	private void stopListening() {
		if (mUnderstanderUtil != null) {
			mUnderstanderUtil.stopUnderstander();
		}
	}

	/**
	 * 返回识别结果并关闭页面
	 */
	private void setResult(String resultString) {
		Intent intent = new Intent();
		intent.putExtra("resultString", resultString);
		// This resolves to Activity.setResult(int, Intent), not to the one-argument overload that
		// contains it.
		setResult(RESULT_OK, intent);
		finish();
	}
}
