/*
 * Runs a face-to-face group screen: the user types a four-digit code into four single-character
 * boxes, and filling the last box sends the code to CommuneService to create the group. On a 200
 * reply the returned members fill a grid, the boxes lock, the code is copied into four more boxes,
 * and a Timer then asks every two seconds for members beyond those already listed by sending their
 * ids. The button joins the group by the same code and opens its detail or info screen. Each
 * server task handles a 401 by passing a new copy of itself to RefreshTokenTask. The tasks and the
 * handler share members, quickCode and the refreshing flag, and all of them touch these on the
 * main thread.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.FTFMemberAdapter;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.F2fJoinResponse;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc : 一键建群，添加成员
 */

public class FTFAddCommuneActivity extends BaseActivity {
	
	/**
	 * Entries 0 to 3 take the code, one digit each; entries 4 to 7 only copy those digits once the
	 * group exists and get no listeners.
	 */
	private EditText[] tv_nums = new EditText[8];
	private Button btnCreate;
	private GridView gvMember;
	private LinearLayout llCreate;
	private LinearLayout llDo;
	private LinearLayout llComplete;
	/**
	 * Grid data; after each bindView4Create it ends with a null placeholder, which the member
	 * refresh removes before it appends new members.
	 */
	private List<Member> members;
	private FTFMemberAdapter mAdapter;
	/**
	 * Null until the fourth box is filled; the create, join and refresh tasks all send this value.
	 */
	private String quickCode;
	
	/**
	 * Number of editable boxes; the listener loop and the copy loop in bindView4Create both count
	 * from it.
	 */
	private int tv_length = 4;
	
	private TimerTask task;
	/**
	 * A cancelled Timer cannot be rescheduled, so it is cancelled only in onDestroy and the
	 * two-second refresh goes on while the activity is in the background.
	 */
	private final Timer timer = new Timer();
	/**
	 * Lets initTimer2Refresh schedule only one task, however many times bindView4Create runs.
	 */
	private boolean refreshFlag = false;
	/**
	 * Set while a member refresh (or its retry after a token refresh) is under way, so a poll that
	 * falls due meanwhile does not ask again with the same ids and add the same members twice.
	 */
	private boolean refreshing = false;
	private static final int REFRESH_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ftf_add_commune);

		initActionBar();
		initViews();
		bindViews();
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_face_to_face));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	private void initViews() {
		
		tv_nums[0] = (EditText) findViewById(R.id.tv_num1);
		tv_nums[1] = (EditText) findViewById(R.id.tv_num2);
		tv_nums[2] = (EditText) findViewById(R.id.tv_num3);
		tv_nums[3] = (EditText) findViewById(R.id.tv_num4);
		tv_nums[4] = (EditText) findViewById(R.id.tv_num1_2);
		tv_nums[5] = (EditText) findViewById(R.id.tv_num2_2);
		tv_nums[6] = (EditText) findViewById(R.id.tv_num3_2);
		tv_nums[7] = (EditText) findViewById(R.id.tv_num4_2);
		
		btnCreate = (Button) findViewById(R.id.btn_create);
		gvMember = (GridView) findViewById(R.id.gv_commune_members);
		llCreate = (LinearLayout) findViewById(R.id.ll_ftf_info);
		llDo = (LinearLayout) findViewById(R.id.ll_do);
		llComplete = (LinearLayout) findViewById(R.id.ll_complete);
	}

	/**
	 * Starts with only the input panel shown; bindView4Create switches to the created-group
	 * panels.
	 */
	private void bindViews() {
		
		llCreate.setVisibility(View.GONE);
		llDo.setVisibility(View.VISIBLE);
		llComplete.setVisibility(View.GONE);
		
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					// When DateHelper reports a fast repeat click, the tap is only logged and no
					// join task starts.
					if (DateHelper.isFastDoubleClick()) {
						Log.e("AA", "too fast create commune ****************");
					} else {
						
						new F2FJoinCommuneTask(quickCode).execute();
					}
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_no_network_connected);
				}
			}
		});
		
		for (int i = 0; i < tv_length; i++) {
			final int index = i;
			// On gaining focus a box sends focus back if the box before it is empty, or forward if
			// it already holds a digit, so digits go in order; e.g. tapping box 2 while box 1 is
			// empty moves focus to box 1.
			tv_nums[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (index > 0 && tv_nums[index-1].getText().toString().trim().length() < 1) {
							tv_nums[index-1].requestFocus();
						}
						if (index < tv_length -1 && tv_nums[index].getText().toString().trim().length() > 0) {
							tv_nums[index+1].requestFocus();
						}
					}
				}
			});
			tv_nums[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (index < tv_length -1) {
						if (tv_nums[index].getText().toString().trim().length() > 0) {
							tv_nums[index+1].requestFocus();
						}
					}else {
						// Filling box 3 joins boxes 0 to 3 into the code, e.g. 1, 2, 3, 4 gives
						// "1234", and starts the create request; clearing a box also lands here,
						// but the length check stops it.
						if (tv_nums[index].getText().toString().trim().length() > 0) {
							quickCode = tv_nums[0].getText().toString() + tv_nums[1].getText().toString()
									+ tv_nums[2].getText().toString() + tv_nums[3].getText().toString();
							
							if (HttpUtils.isNetworkConnected(getApplicationContext())) {
								new F2FCreateCommuneTask(quickCode).execute();
							} else {
								ToastUtils.showShort(getApplicationContext(),
										R.string.toast_no_network_connected);
							}
						}
					}
				}
			});
			tv_nums[i].setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction() == KeyEvent.ACTION_DOWN){//判断是否有按下按键  
					    if(keyCode == KeyEvent.KEYCODE_DEL){//判断是否为删除键  
					    	// 如果当前文本框无内容，则向前回删，否则删除当前文本框内内容。
					    	if (index > 0 && tv_nums[index].getText().toString().trim().length() < 1) {
					    		tv_nums[index-1].setText("");
					    		tv_nums[index-1].requestFocus();
							} else {
								tv_nums[index].setText("");
							}
					    }  
					}  
					// Returning false lets the EditText still handle the key after this listener
					// has cleared a box.
					return false;
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	/**
	 * Only bindView4Create calls this, after members is set, so the first tick 2000 ms later finds
	 * a list to read.
	 */
	private void initTimer2Refresh() {
		
		if (!refreshFlag) {
			
			refreshFlag = true;
			task = new TimerTask() {
				public void run() {
					// The TimerTask runs on the timer's thread, so it only posts a message, and
					// the handler does the list and view work on the main thread.
					mHandler.sendEmptyMessage(REFRESH_CODE);
				}
			};
			timer.schedule(task, 2000, 2000);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_CODE:
				
				if (refreshing) {
					break;
				}
				// Builds a comma list of known ids and skips the null placeholder: ids 5 and 9
				// give "5,9,", and the trailing comma is cut to leave "5,9"; with no members the
				// string stays empty.
				StringBuilder sb = new StringBuilder();
				for(Member m : members){
					if (m != null) {
						sb.append(m.getId()).append(",");
					}
				}
				if (sb.length() > 1) {
					sb.delete(sb.length() -1, sb.length());
				}
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					refreshing = true;
					new F2FNewMembers(quickCode,sb.toString()).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_no_network_connected);
				}
				
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 20 from a started screen is passed on as this activity's result.
		switch (resultCode) {
		case 20:
			setResult(20);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs after creation and again after each refresh that brings members; the disabling, copying
	 * and placeholder steps repeat each time, but the timer starts only once.
	 */
	private void bindView4Create(){
		llCreate.setVisibility(View.VISIBLE);
		llDo.setVisibility(View.GONE);
		llComplete.setVisibility(View.VISIBLE);
		
		// 创建完成后，编号不可编辑
		for (EditText et : tv_nums) {
			et.setEnabled(false);
		}
		
		// Box i gets the digit of box i-4, e.g. box 4 copies box 0.
		for (int i = tv_length; i < tv_nums.length; i++) {
			tv_nums[i].setText(tv_nums[i-tv_length].getText().toString());
		}
		
		// 在末尾添加一个null值占位，刷新成员时会先移除
		members.add(null);
		
		// The adapter is built once over the same list object, so later calls only need
		// notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new FTFMemberAdapter(this,members);
			gvMember.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
		
		initTimer2Refresh();
	}

	// region =================================================================
	// 创建一键建群
	// endregion ==============================================================

	public class F2FCreateCommuneTask extends
			AsyncTask<Void, Void, ApiResponse<ArrayList<Member>>> {

		private CommuneService mCommuneService;
		private String quickCode;

		public F2FCreateCommuneTask(String quickCode) {
			this.quickCode = quickCode;
		}

		@Override
		protected ApiResponse<ArrayList<Member>> doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}

			return mCommuneService.createCommuneByQuickCode(quickCode);
		}

		@Override
		protected void onPostExecute(ApiResponse<ArrayList<Member>> response) {
			if (response != null) {
				if (response != null && "200".equals(response.getCode())) {
					
					// A missing result becomes an empty list, so bindView4Create can still add its
					// placeholder.
					members = response.getResult();
					if (members == null) {
						members = new ArrayList<Member>();
					}
					
					bindView4Create();
					
				} else if ("401".equals(response.getCode())) {
					// A new task with the same code is wrapped in OnTokenTimeOutListener and
					// passed to RefreshTokenTask.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							FTFAddCommuneActivity.this,
							new F2FCreateCommuneTask(quickCode)),
							FTFAddCommuneActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_get_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}
	}
	// region =================================================================
	// 获取用户列表
	// endregion ==============================================================

	public class F2FNewMembers extends AsyncTask<Void, Void, ApiListResponse<Member>> {

		private CommuneService mCommuneService;
		private String quickCode;
		private String memberString;

		public F2FNewMembers(String quickCode,String memberString) {
			this.quickCode = quickCode;
			this.memberString = memberString;
		}

		@Override
		protected ApiListResponse<Member> doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}

			return mCommuneService.f2fNewMembers(quickCode, memberString);
		}

		@Override
		protected void onPostExecute(ApiListResponse<Member> response) {
			// Clears refreshing for every outcome except a 401, where it stays set while the copy
			// handed to RefreshTokenTask is pending.
			refreshing = response != null && "401".equals(response.getCode());
			if (response != null) {
				if (response != null && response.getResult() != null && "200".equals(response.getCode())) {
					List<Member> newMembers = response.getResult();
					// The size check ensures the placeholder is there to remove; new members go
					// after the existing ones, and bindView4Create puts the placeholder back at
					// the end.
					if (newMembers != null && members != null && members.size() > 0) {
						members.remove(members.size()-1);
						members.addAll(newMembers);
						bindView4Create();
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(
							FTFAddCommuneActivity.this,
							new F2FNewMembers(quickCode,memberString)),
							FTFAddCommuneActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_get_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}
	}


	// region =================================================================
	// 一键入群
	// endregion ==============================================================

	public class F2FJoinCommuneTask extends
			AsyncTask<Void, Void, ApiResponse<F2fJoinResponse>> {

		private CommuneService mCommuneService;
		private String quickCode;

		public F2FJoinCommuneTask(String quickCode) {
			this.quickCode = quickCode;
		}

		@Override
		protected ApiResponse<F2fJoinResponse> doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}

			return mCommuneService.joinCommuneByQuickCode(quickCode);
		}

		@Override
		protected void onPostExecute(ApiResponse<F2fJoinResponse> response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {
					
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_create_success);
					
					Bundle bundle = new Bundle();
					bundle.putLong("communeId", response.getResult().getId());
					bundle.putString("communeName", getString(R.string.label_ftf)+quickCode);
					Intent intent = null;
					// A chairman value of 0 opens CommuneDetailActivity and any other value opens
					// CommuneInfoActivity; both get the id, a name made of the label plus the
					// code, and isF2F set to true.
					if (response.getResult().getChairman() == 0) {
						intent = new Intent(FTFAddCommuneActivity.this,
								CommuneDetailActivity.class);
					} else {
						intent = new Intent(FTFAddCommuneActivity.this,
								CommuneInfoActivity.class);
					}
					intent.putExtras(bundle);
					intent.putExtra("isF2F", true);
					startActivityForResult(intent, 20);
					// Result 20 is set before finish, so the caller receives it even though this
					// screen closes at once.
					setResult(20);

					finish();
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(
							FTFAddCommuneActivity.this,
							new F2FJoinCommuneTask(quickCode)),
							FTFAddCommuneActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_create_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}
	}
}
