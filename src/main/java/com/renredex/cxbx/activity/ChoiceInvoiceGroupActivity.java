/*
 * Loads every image the MediaStore lists, groups the images by the name of their parent folder,
 * and lets the user open a folder to pick invoice images in ChoiceInvoiceActivity. The paths
 * picked so far come in under "invoiceslist.choice" and go out under "invoices". While loading,
 * they mark matching beans as selected. An AsyncTask builds the groups list and the grid adapter.
 * Tapping a group stores its name in groupName and starts the child with request code 100, and the
 * child's result either ends this screen with the final paths (code 15) or swaps in that folder's
 * updated beans (RESULT_OK).
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ChoiceInvoiceGroupAdapter;
import com.renredex.cxbx.helper.BitmapUtils;
import com.renredex.cxbx.model.ImageBean;
import com.renredex.cxbx.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择发票主页面<br>
 * 点击进入下一级后获取包含这个文件夹下拍照和相册选择的图片链接
 */
public class ChoiceInvoiceGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView gridView;

	private ChoiceInvoiceGroupAdapter adapter;

	private ArrayList<String> pathList;

	private ArrayList<ImageGroup> groups;

	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			pathList = intent.getStringArrayListExtra("invoiceslist.choice");
			if (pathList == null) {
				throw new IllegalArgumentException("pathList is null");
			}
		}
		setContentView(R.layout.activity_choice_invoice);
		initActionbar();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		BitmapUtils.getUtils().clearCache();
		super.onDestroy();
	}

	private void initActionbar() {
		setActionBarTitle(getString(R.string.label_choice_invoice));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setOnLeftBtnClickListener(new OnLeftBtnClickListener() {

			@Override
			public void onLeftBtnClick() {
				exit();
			}
		});
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gv);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 15 comes from the child's done button: its selected paths replace pathList and this
		// screen closes at once, passing them on to its own caller.
		if (100 == requestCode
				&& 15 == resultCode
				&& data != null) {
			pathList = data.getStringArrayListExtra("invoices");
			exit();
		} else if (100 == requestCode
				&& Activity.RESULT_OK == resultCode && data != null) {
			// RESULT_OK comes from the child's back path. Here pathList is kept and only the bean
			// list of the folder opened last, matched by groupName, is replaced.
			ArrayList<ImageBean> result = (ArrayList<ImageBean>) data
					.getSerializableExtra("invoiceslist");
			for (ImageGroup group : groups) {
				if (groupName.equals(group.getPath())) {
					group.setImageBeans(result);
					break;
				}
			}
		}
	}

	private void initData() {
		new AsyncTask<Void, Void, ArrayList<ImageGroup>>() {
			ContentResolver mContentResolver;

			@Override
			protected void onPreExecute() {
				// The dialog is dismissed in onPostExecute for every result, null included.
				showPreProgressDialog(R.string.label_wait_load);
			}

			@Override
			protected ArrayList<ImageGroup> doInBackground(Void... params) {
				String state = Environment.getExternalStorageState();
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					ToastUtils.showShort(ChoiceInvoiceGroupActivity.this,
							R.string.label_no_MEDIA_MOUNTED);
					return null;
				}
				mContentResolver = getContentResolver();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				Uri mImageUri = intent.getData();// 图片的Uri

				String[] proj = { MediaStore.Images.Media.DATA };
				// No sort direction is given, so rows arrive oldest-modified first.
				Cursor mCursor = mContentResolver.query(mImageUri, null, null,
						null, MediaStore.Images.Media.DATE_MODIFIED);
				if (mCursor != null && mCursor.moveToFirst()) {
					// 按父文件夹名分组
					HashMap<String, ArrayList<ImageBean>> imageBeans = new HashMap<String, ArrayList<ImageBean>>();
					do {
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// continue inside a do-while still evaluates moveToNext, so an empty path
						// skips only that row.
						if (TextUtils.isEmpty(path))
							continue;
						File file = new File(path);
						if (file != null && file.exists()) {
							// Grouping keys on the folder name alone, so images from two different
							// folders with the same name land in one group.
							String p = file.getParentFile().getName();
							ImageBean bean = new ImageBean();
							bean.setImage_path(path);
							bean.setSeleted(false);
							// A bean starts selected only when its exact path is in pathList.
							for (String pp : pathList) {
								if (pp.equals(path)) {
									bean.setSeleted(true);
									break;
								}
							}
							if (!imageBeans.containsKey(p)) {
								ArrayList<ImageBean> cbeans = new ArrayList<ImageBean>();
								cbeans.add(bean);
								imageBeans.put(p, cbeans);
							} else {
								ArrayList<ImageBean> cbeans = imageBeans.get(p);
								// Later rows go to the front, so with rows in ascending modified
								// order each folder lists its newest image first: a, b, c read
								// oldest to newest become [c, b, a].
								cbeans.add(0, bean);
							}
						}
					} while (mCursor.moveToNext());

					mCursor.close();
					// No existing file yields null, the same as a missing or empty cursor.
					if (imageBeans.size() == 0) {
						return null;
					}
					ArrayList<ImageGroup> groups = new ArrayList<ImageGroup>();
					// HashMap key order is unspecified, so folder order in the grid follows no
					// date.
					for (String p : imageBeans.keySet()) {
						ImageGroup group = new ImageGroup();
						group.setPath(p);
						group.setImageBeans(imageBeans.get(p));
						groups.add(group);
					}
					return groups;
				}
				if (mCursor != null) {
					mCursor.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<ImageGroup> result) {
				dismissPreProgressDialog();
				groups = result;
				adapter = new ChoiceInvoiceGroupAdapter(
						ChoiceInvoiceGroupActivity.this, groups, gridView);
				gridView.setAdapter(adapter);
			}
		}

		.execute();
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * 退出
	 */
	private void exit() {
		if (pathList != null) {
			Intent data = new Intent();
			data.putStringArrayListExtra("invoices", pathList);
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageGroup group = adapter.getItem(position);
		if (group != null && group.getImageBeans() != null) {
			Intent intent = new Intent(ChoiceInvoiceGroupActivity.this,
					ChoiceInvoiceActivity.class);
			// groupName is set before the child starts because onActivityResult uses it to find
			// the group to update.
			groupName = group.getPath();
			intent.putStringArrayListExtra("invoiceslist.choice", pathList);
			intent.putExtra("invoiceslist", group.getImageBeans());
			startActivityForResult(intent, 100);
		}
	}
}
