/*
 * Shows one folder's images in a grid so the user can pick invoices, then hands the picks back to
 * the caller. The caller sends the paths already chosen under "invoiceslist.choice" and the
 * folder's ImageBean list under "invoiceslist", and ChoiceInvoiceAdapter gets both and tracks the
 * selection. The done button returns the adapter's selected paths with result code 15. Going back
 * returns them with RESULT_OK plus the bean list, or RESULT_CANCELED when the adapter returns
 * null.
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ChoiceInvoiceAdapter;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.ImageBean;

import java.util.ArrayList;

/**
 * 选择发票子页面的选中界面<br>
 * 查看包含某个父文件夹下面的所有图片链接
 */
public class ChoiceInvoiceActivity extends BaseActivity {

	private GridView gridView;

	private ChoiceInvoiceAdapter adapter;

	private ArrayList<String> pathList;

	ArrayList<ImageBean> result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_invoice);
		Intent intent = getIntent();
		if (intent != null) {
			pathList = intent.getStringArrayListExtra("invoiceslist.choice");
			if (pathList == null) {
				throw new IllegalArgumentException("pathList is null");
			}
		}
		// initActionBar must run before initData, because gridView is looked up there and initData
		// passes gridView to the adapter and calls setAdapter on it.
		initActionBar();
		initData();
	}

	private void initData() {
		result = (ArrayList<ImageBean>) getIntent().getSerializableExtra(
				"invoiceslist");
		adapter = new ChoiceInvoiceAdapter(this, result, pathList, gridView);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		ImageUtils.clearChache();
		super.onDestroy();
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_choice_invoice));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setOnLeftBtnClickListener(new OnLeftBtnClickListener() {

			@Override
			public void onLeftBtnClick() {
				exit();
			}
		});

		setActionBarRightBtnVisible(true);
		setActionBarRightBtnText(getString(R.string.label_done));
		setOnRightBtnClickListener(new OnRightBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				done();
			}
		});

		gridView = (GridView) findViewById(R.id.gv);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * 完成处理
	 */
	private void done() {
		ArrayList<String> seletedPath = adapter.seletedPath();
		if (seletedPath != null) {
			Intent data = new Intent();
			data.putStringArrayListExtra("invoices", seletedPath);
			// Result code 15 is what ChoiceInvoiceGroupActivity checks to take these paths as
			// final and close as well.
			setResult(15, data);
			finish();
		} else {
			ToastUtils.showShort(this, R.string.toast_choice_invoice_empty);
		}
	}

	/**
	 * 退出
	 */
	private void exit() {
		ArrayList<String> seletedPath = adapter.seletedPath();
		if (seletedPath != null) {
			Intent data = new Intent();
			data.putStringArrayListExtra("invoices", seletedPath);
			// The bean list goes back so the caller can replace this folder's beans in its own
			// group list.
			data.putExtra("invoiceslist", result);
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
}
