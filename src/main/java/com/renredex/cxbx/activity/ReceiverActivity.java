/*
 * Lets the user pick a receiver from the members passed in the "members" extra, with a text box
 * that filters the list as the user types. The selection is held by ReceiverAdapter and read
 * through its static getReceiver when the done button is pressed, then returned with result code
 * 2.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.torviro.mobile.helper.PinYinUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ReceiverAdapter;
import com.renredex.cxbx.model.Member;

import java.util.ArrayList;

public class ReceiverActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvReceiver;
	private ArrayList<Member> members = new ArrayList<Member>();
	private ArrayList<Member> filterMembers;
	private ReceiverAdapter mAdapter;
	private Member receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver);
		initActionBar();
		// initData must come before initView, so that the adapter is built over the passed list
		// rather than the empty default.
		initData();
		initView();
	}

	private void initView() {
		View civAdd = findViewById(R.id.civ_add_receiver);
		civAdd.setOnClickListener(this);
		EditText etReceiver = (EditText) findViewById(R.id.et_receiver);
		etReceiver.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String filterStr = s.toString().trim();
				filterData(filterStr);
			}
		});
		lvReceiver = (ListView) findViewById(R.id.lv_receiver);
		// members is null when the bundle lacks the extra, and then no adapter is attached.
		if (members != null) {
			mAdapter = new ReceiverAdapter(this, members);
			lvReceiver.setAdapter(mAdapter);
		}
	}

	/**
	 * Refills one reused filterMembers list on each call. An empty filter restores every member.
	 * Otherwise a member stays when the uppercased PinYinUtils.getPinYin form of its comment name
	 * contains that of the filter, so matching ignores case. The adapter then receives the list
	 * through updateList.
	 */
	protected void filterData(String filterStr) {
		if (filterMembers == null) {
			filterMembers = new ArrayList<Member>();
		}
		filterMembers.clear();
		if (TextUtils.isEmpty(filterStr)) {
			filterMembers.addAll(members);
		}else{
			for (Member member : members) {
				String name = member.getCommentName();
				if (-1 != PinYinUtils.getPinYin(name).toUpperCase().indexOf(PinYinUtils.getPinYin(filterStr).toUpperCase()) 
					|| PinYinUtils.getPinYin(name).toUpperCase().contains(PinYinUtils.getPinYin(filterStr).toUpperCase())) {
					filterMembers.add(member);
				}
			}
		}
		mAdapter.updateList(filterMembers);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				members = (ArrayList<Member>) bundle.getSerializable("members");
			}
		}
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_receiver));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setActionBarRightBtnVisible(true);
		setActionBarRightBtnText(getString(R.string.label_done));
		setOnRightBtnClickListener(new OnRightBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				
				receiver = ReceiverAdapter.getReceiver();
				// With no selection the activity still finishes, but without setting a result, so
				// the caller gets the default result code.
				if (receiver != null) {
					Intent intent = new Intent();
					intent.putExtra("receiver", receiver);
					setResult(2, intent);
				}
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			receiver = null;
		}
		// Releases the filter list. The chosen receiver has already been placed in the result
		// intent.
		if (filterMembers != null) {
			filterMembers.clear();
			filterMembers = null;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

}
