/*
 * Shows the signed-in user's expenses in a pull-to-refresh list, filtered by commune and status,
 * and opens the add, edit, detail or invoice page that fits each row's status. Rows come from
 * paged GetUserExpInfoTask requests, which either replace mExpInfos (pull down, filter change) or
 * append to it (pull up); mExpInfos is the list the ExpenseAdapter draws. Payouts created without
 * network are kept as JSON under the shared-preference key "offline_cache"; offline they are shown
 * as status-0 rows at the top, and online they are uploaded one at a time by submit, the handler
 * and AddPayOutTask. One handler carries three kinds of message: 0 resets the add button,
 * SENSOR_SHAKE counts accelerometer spikes that open the camera, and other codes count finished
 * invoice uploads. Every server task retries itself through RefreshTokenTask when the response
 * code is "401".
 */
package com.renredex.cxbx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.DateHelper;
import com.torviro.mobile.helper.SharePrefUtil;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.UIUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.AddPayOutActivity;
import com.renredex.cxbx.activity.EditInvoiceActivity;
import com.renredex.cxbx.activity.PayOutDetailActivity;
import com.renredex.cxbx.activity.PersonalMessageActivity;
import com.renredex.cxbx.activity.PictureDetailActivity;
import com.renredex.cxbx.activity.RecordingActivity;
import com.renredex.cxbx.activity.StatisticalActivity;
import com.renredex.cxbx.adapter.CommuneAdapter;
import com.renredex.cxbx.adapter.ExpenseAdapter;
import com.renredex.cxbx.adapter.ExpenseAdapter.OnDeleteClickListener;
import com.renredex.cxbx.adapter.ExpenseAdapter.OnLeftInvoiceClickListener;
import com.renredex.cxbx.adapter.ExpenseAdapter.OnRightBtnClickListener;
import com.renredex.cxbx.adapter.ExpenseAdapter.OnRightInvoiceClickListener;
import com.renredex.cxbx.adapter.ExpenseAdapter.OnRightProjectClickListener;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.BitmapUtil;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.SpeechUtil;
import com.renredex.cxbx.helper.UploadUtils;
import com.renredex.cxbx.helper.UploadUtils.Callback;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.PVManager;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.AddPayout;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ExpenseMetaInfo;
import com.renredex.cxbx.model.Invoice;
import com.renredex.cxbx.model.InvoiceDetail;
import com.renredex.cxbx.model.UserCommune;
import com.renredex.cxbx.model.UserExpInfo;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.model.UserInformation;
import com.renredex.cxbx.service.ExpenseService;
import com.renredex.cxbx.service.UserService;
import com.renredex.cxbx.view.ProgressWheel;
import com.renredex.cxbx.view.pullrefreshview.PullToRefreshBase;
import com.renredex.cxbx.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.renredex.cxbx.view.pullrefreshview.PullToRefreshListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for the title bar, the add ring and the message badge; each click
 * first collapses any open expense dialog in the adapter.
 */
public class MineFragment extends Fragment implements android.view.View.OnClickListener {
	private Activity mActivity;
	private View rootView;
	private ProgressWheel imgAdd;
	private TextView tvCreateTime;
	/**
	 * Backing list of mExpAdapter, built once in pullToRefresh; every change to it must be
	 * followed by mAdapter.notifyDataSetChanged() for the list to redraw, and server rows and rows
	 * rebuilt from the offline cache share it.
	 */
	ArrayList<Expense> mExpInfos = new ArrayList<Expense>();
	/**
	 * Refilled with a copy of mExpInfos' contents after every non-empty server page.
	 */
	ArrayList<Expense> backupExpInfos = new ArrayList<Expense>();
	private RelativeLayout rlEmptyTop;
	private PullToRefreshListView lvExpense;
	private TextView tvHint, tvTimeLine, tvTitlebar;
	/**
	 * Page last requested from the server; it is reset to 1 whenever the list is rebuilt, and
	 * pull-up increments it while it is below expPageCount.
	 */
	private int page = 1;
	private Uri takePhotoUri;
	private Animation rotateAnim;
	private ExpenseAdapter mAdapter;
	private CommuneAdapter communeAdapter;
	private LinearLayout llAll;
	private ImageView ivDwonArrow;
	private UserService mUserService;
	private ExpenseService mExpenseService;
	/**
	 * Commune filter sent with every list request; -1 is the id of the synthetic first entry that
	 * GetAllCommuneTask adds to communes.
	 */
	private int communeId = -1;
	/**
	 * Status filter sent with every list request; the popup sets it to -1 for its first entry, or
	 * to 0, 1, 2 or 4.
	 */
	private int status = -1;
	/**
	 * Message code for one accelerometer spike above the threshold; it shares the handler's
	 * what-space with the add-button reset code 0 and the upload counters.
	 */
	private static final int SENSOR_SHAKE = 10;
	private SensorManager sensorManager;
	/**
	 * Number of increments the ring thread has applied; the loop stops at 361.
	 */
	int progress = 0;
	private ArrayList<UserCommune> communes = new ArrayList<UserCommune>();
	ArrayList<String> invoiceName = new ArrayList<String>();
	private Vibrator vibrator;
	/**
	 * Vibration pattern in milliseconds for Vibrator.vibrate: off 100, on 200, off 100, on 200; it
	 * is played once because the repeat index passed is -1.
	 */
	private long[] times = { 100, 200, 100, 200 };
	/**
	 * Page count from the last successful list response; pull-up requests another page only while
	 * page is below it.
	 */
	private int expPageCount;
	/**
	 * True when the next list response should replace mExpInfos, false when it should be appended.
	 */
	private boolean isPullDown = true;
	/**
	 * Message code for the next finished invoice; it starts at 1 so that 0 stays free for the
	 * add-button reset.
	 */
	private int uploadCount = 1;
	private RelativeLayout rlFilter;
	/**
	 * Payouts parsed from "offline_cache"; it is parsed again from the stored JSON before every
	 * change and written back as JSON afterwards.
	 */
	private ArrayList<AddPayout> cachePayouts;
	/**
	 * Cache id of the row whose delete button was pressed last, matched against both the cache and
	 * mExpInfos.
	 */
	private int cacheId;
	private SpeechUtil mSpeechUtil;
	/**
	 * Shake detection forwards readings only while this is true; this class only reads it.
	 */
	public boolean isInMinfragement = true;
	private FrameLayout fl_message;
	private TextView tvFeedbackCount;
	private Animation resetAnim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here; every view lookup, dialog, toast and async task callback in this
		// class uses it as its context.
		mActivity = getActivity();
		// 获取手机的重力传感器
		sensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		// 获取手机震动
		vibrator = (Vibrator) mActivity
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Loads the first stored UserInfo into the app-wide static; a database error is only
		// printed and leaves the previous value in place.
		try {
			ChengXieApp.userInfo = ChengXieApp.dbUtils
					.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Starts the add ring's fill animation; imgAdd itself is assigned later in onCreateView.
		initAddPayAnimation();
	}

	private void initAddPayAnimation() {
		// Worker body: increments the ring 361 times with a 1 ms sleep between steps, so the fill
		// takes at least about 0.36 s, then pins the ring at 360.
		final Runnable r = new Runnable() {
			public void run() {
				while (progress < 361) {
					imgAdd.incrementProgress();
					progress++;
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				imgAdd.setProgress(360);

			}
		};
		// 自增360°进度条
		progress = 0;
		// This Handler belongs to the thread that calls onCreate, and the worker is started 1000
		// ms later; imgAdd is only assigned in onCreateView, so the worker must not run before
		// that.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Thread s = new Thread(r);
				s.start();
			}
		}, 1000);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root is not attached to the container here; the
		// fragment manager adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_home, null);
		// All view lookups and the adapter are created here, before onActivityCreated calls
		// initData, which needs them.
		initView();
		return rootView;
	}

	/**
	 * Online, hides the empty state and loads communes and page 1; offline, shows the cached
	 * payouts if there are any, else an offline message with today's date.
	 */
	private void initData() {
		if (HttpUtils.isNetworkConnected(mActivity)) {
			tvHint.setVisibility(View.GONE);
			rlEmptyTop.setVisibility(View.GONE);
			loadData();
		} else {
			String savedCache = SharePrefUtil.getString(mActivity,
					"offline_cache", "");
			// Parsed only to learn whether the cache holds any payout; showCachePayout reads and
			// parses it again.
			ArrayList<AddPayout> payouts = (ArrayList<AddPayout>) JsonHelper
					.convertList(savedCache, AddPayout.class);
			if (payouts != null && payouts.size() > 0) {
				showCachePayout();
			} else {
				tvHint.setText(R.string.label_network_not_connected);
				lvExpense.setVisibility(View.GONE);
				tvTimeLine.setVisibility(View.GONE);
				tvCreateTime.setText(String.format(
						getString(R.string.label_day), DateHelper.getToday()));
				rlEmptyTop.setVisibility(View.VISIBLE);
				tvHint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * pullToRefresh creates mAdapter, so the four listener registrations and expenseDelete must
	 * stay after it; expenseFilter only needs rootView.
	 */
	private void initView() {
		initCommonView();
		expenseFilter();
		pullToRefresh();
		expenseDelete();
		rightBtnClick();
		rightProjectClick();
		leftInvoiceClick();
		rightInvoiceClick();
	}

	private void rightInvoiceClick() {
		// Opens the picture page for any status; the only thing that differs from the left invoice
		// click is that no status check is made.
		mAdapter.setOnRightInvoiceClickListener(new OnRightInvoiceClickListener() {

			@Override
			public void onRightInvoiceClick(Expense expense) {
				PVManager.send(mActivity, "expense/voiceInputEnd");
				Bundle bundle = new Bundle();
				bundle.putSerializable("expense", expense);
				ActivityUtils.openPage(mActivity, bundle,
						PictureDetailActivity.class);
			}
		});
	}

	private void leftInvoiceClick() {
		mAdapter.setOnLeftInvoiceClickListener(new OnLeftInvoiceClickListener() {

			@Override
			public void onLeftInvoiceClick(Expense expense) {
				PVManager.send(mActivity, "expense/voiceInputEnd");
				// Status 0 rows open the invoice editor; every other status only views the
				// pictures.
				if (expense.getStatus() == 0) {
					if (HttpUtils.isNetworkConnected(mActivity)) {
						long expenseId = expense.getId();
						// A positive id means the expense exists on the server, so its invoices
						// are fetched first; otherwise it is a cached row and its local invoice
						// list is used directly.
						if (expenseId > 0) {
							new GetInvoiceDetailTask(
									String.valueOf(expenseId), 0).execute();
						} else {
							ArrayList<Invoice> invoices = expense.getInvoices();
							// A row with no invoices opens nothing.
							if (invoices != null && invoices.size() > 0) {
								List<String> invoiceUrl = new ArrayList<String>();
								for (int i = 0; i < invoices.size(); i++) {
									invoiceUrl.add(invoices.get(i)
											.getImageUrl());
								}
								Intent intent = new Intent();
								intent.setClass(mActivity,
										EditInvoiceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("isEditInvoice", true);
								bundle.putSerializable("invoices",
										(Serializable) invoiceUrl);
								bundle.putSerializable("expense", expense);
								intent.putExtras(bundle);
								startActivityForResult(intent, 15);
							}
						}
					} else {
						// Without network the local invoice list is used even for server rows, and
						// the editor is opened with request code 9 instead of 15.
						ArrayList<Invoice> invoices = expense.getInvoices();
						if (invoices != null && invoices.size() > 0) {
							List<String> invoiceUrl = new ArrayList<String>();
							for (int i = 0; i < invoices.size(); i++) {
								invoiceUrl.add(invoices.get(i).getImageUrl());
							}
							Intent intent = new Intent();
							intent.setClass(mActivity, EditInvoiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isEditInvoice", true);
							bundle.putSerializable("invoices",
									(Serializable) invoiceUrl);
							bundle.putSerializable("expense", expense);
							intent.putExtras(bundle);
							startActivityForResult(intent, 9);
						}
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("expense", expense);
					ActivityUtils.openPage(mActivity, bundle,
							PictureDetailActivity.class);
				}
			}

		});
	}

	private void initCommonView() {
		tvCreateTime = (TextView) rootView.findViewById(R.id.tv_create_time);
		tvFeedbackCount = (TextView) rootView
				.findViewById(R.id.tv_feedback_count);
		fl_message = (FrameLayout) rootView.findViewById(R.id.fl_message);
		fl_message.setOnClickListener(this);
		imgAdd = (ProgressWheel) rootView.findViewById(R.id.civ_add);
		imgAdd.setOnClickListener(this);
		// Square ring whose side comes from DisplayUtils.getRealWidth(mActivity, 350) for both
		// width and height, centered in its parent.
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams imgAddParams = new RelativeLayout.LayoutParams(
				DisplayUtils.getRealWidth(mActivity, 350), DisplayUtils
						.getRealWidth(mActivity, 350));
		imgAddParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgAdd.setLayoutParams(imgAddParams);
		// A long press opens voice recording with request code 25; the returned resultString
		// becomes the expense cause of a new payout in onActivityResult.
		imgAdd.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(mActivity, RecordingActivity.class);
				startActivityForResult(intent, 25);
				// Returning false leaves the long press unconsumed, so Android also delivers a
				// click on release.
				return false;
			}
		});

		tvHint = (TextView) rootView.findViewById(R.id.tv_hint);
		rlEmptyTop = (RelativeLayout) rootView.findViewById(R.id.rl_empty_top);
		tvTimeLine = (TextView) rootView.findViewById(R.id.tv_time_line);
		llAll = (LinearLayout) rootView.findViewById(R.id.ll_all);
		tvTitlebar = (TextView) rootView.findViewById(R.id.tv_titlebar);
		ivDwonArrow = (ImageView) rootView.findViewById(R.id.iv_downArrow);
		Log.i("HomeFragment", "-----------------" + communes.size());
		// These three views go to onClick, which has a case only for btn_left; rl_titlebar and
		// fl_user only collapse the adapter's open dialogs there.
		rootView.findViewById(R.id.btn_left).setOnClickListener(this);
		rootView.findViewById(R.id.rl_titlebar).setOnClickListener(this);
		rootView.findViewById(R.id.fl_user).setOnClickListener(this);
	}

	private void refreshTopCommunesView() {
		// After GetAllCommuneTask, communes always begins with the synthetic entry, so two or more
		// entries mean at least one real commune and the dropdown is enabled; one entry shows only
		// that entry's name; zero happens only before the first load.
		if (communes.size() >= 2) {
			ivDwonArrow.setVisibility(View.VISIBLE);
			llAll.setEnabled(true);
			llAll.setOnClickListener(this);
		} else if (communes.size() == 1) {
			ivDwonArrow.setVisibility(View.GONE);
			tvTitlebar.setText(communes.get(0).getName());
			llAll.setEnabled(false);
		} else if (communes.size() == 0) {
			ivDwonArrow.setVisibility(View.GONE);
			tvTitlebar.setText(getString(R.string.label_all));
			llAll.setEnabled(false);
		}
	}

	/**
	 * The offline edit page needs a numeric category. The localized name maps to 1001 to 1004, and
	 * any other name maps to 1005; cached rows have no name and keep their category id.
	 */
	private void switchCategoryNameToId(Expense expense) {
		// Names are compared with the current locale's strings, so a name stored in another
		// language falls through to 1005.
		if (expense.getExpenseCategoryName().equals(
				mActivity.getString(R.string.category_traffic))) {
			expense.setCategoryId(1001);
		} else if (expense.getExpenseCategoryName().equals(
				mActivity.getString(R.string.category_food))) {
			expense.setCategoryId(1002);
		} else if (expense.getExpenseCategoryName().equals(
				mActivity.getString(R.string.category_commadation))) {
			expense.setCategoryId(1003);
		} else if (expense.getExpenseCategoryName().equals(
				mActivity.getString(R.string.category_office))) {
			expense.setCategoryId(1004);
		} else if (!TextUtils.isEmpty(expense.getExpenseCategoryName())) {
			expense.setCategoryId(1005);
		}
	}

	private void rightProjectClick() {
		mAdapter.setOnRightProjectClickListener(new OnRightProjectClickListener() {

			@Override
			public void onRightProjectClick(Expense expense) {
				// Status 0 opens the edit page; online it passes only the id so the page can load
				// the expense itself, offline it passes the whole row with isOffLine and a numeric
				// category.
				if (expense.getStatus() == 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, AddPayOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isEdit", true);
					if (HttpUtils.isNetworkConnected(mActivity)) {
						bundle.putLong("expenseId", expense.getId());
						intent.putExtras(bundle);
						startActivityForResult(intent, 19);
					} else {
						bundle.putBoolean("isOffLine", true);
						switchCategoryNameToId(expense);
						bundle.putSerializable("expense", expense);
						intent.putExtras(bundle);
						startActivityForResult(intent, 9);
					}
				} else {
					// Any other status opens the detail page with request code 26; the expenseId
					// it returns marks that row's question flag in onActivityResult.
					Bundle bundle = new Bundle();
					bundle.putLong("expenseId", expense.getId());
					Intent intent = new Intent(mActivity,
							PayOutDetailActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 26);
				}
			}
		});
	}

	private void rightBtnClick() {
		mAdapter.setOnRightBtnClickListener(new OnRightBtnClickListener() {

			@Override
			public void onRightBtnClick(Expense expense) {
				// Copied into a final local so the confirm dialog's callback can use it after this
				// method returns.
				final long expenseId = expense.getId();
				// 0 edits, 1 asks to cancel (online only), 2 opens the detail page with isShare, 4
				// edits by id; any other status does nothing.
				if (expense.getStatus() == 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, AddPayOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isEdit", true);
					if (HttpUtils.isNetworkConnected(mActivity)) {
						bundle.putLong("expenseId", expense.getId());
						intent.putExtras(bundle);
						startActivityForResult(intent, 19);
					} else {
						bundle.putBoolean("isOffLine", true);
						switchCategoryNameToId(expense);
						bundle.putSerializable("expense", expense);
						intent.putExtras(bundle);
						startActivityForResult(intent, 9);
					}
				} else if (expense.getStatus() == 1) {
					if (HttpUtils.isNetworkConnected(mActivity)) {
						Builder dialog = new AlertDialog.Builder(mActivity);
						TextView tv = new TextView(mActivity);
						LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						tv.setLayoutParams(pm);
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						tv.setText(R.string.label_cancel2_message);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						// Padding values are raw pixels, not dp.
						tv.setPadding(0, 30, 0, 40);
						dialog.setCustomTitle(tv);
						dialog.setPositiveButton(R.string.label_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// Runs only after confirmation; on success
										// CancelExpenseTask returns the row to status 0 under a
										// new id.
										new CancelExpenseTask(expenseId)
												.execute();
									}
								});
						dialog.setNegativeButton(R.string.label_cancel, null);
						dialog.show();
					} else {
						ToastUtils.showShort(mActivity,
								R.string.toast_no_network_connected);
					}
				} else if (expense.getStatus() == 2) {
					Bundle bundle = new Bundle();
					bundle.putLong("expenseId", expense.getId());
					bundle.putBoolean("isShare", true);
					ActivityUtils.openPage(mActivity, bundle,
							PayOutDetailActivity.class);
				} else if (expense.getStatus() == 4) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AddPayOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isEdit", true);
					bundle.putLong("expenseId", expense.getId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 19);
				}

			}
		});
	}

	private void expenseDelete() {
		mAdapter.setOnDeleteClickListener(new OnDeleteClickListener() {

			@Override
			public void onDeleteClick(Expense expense) {
				final long expenseId = expense.getId();
				// Stored in a field so the cache and list removal below, which may run on either
				// branch, uses this row's cache id.
				cacheId = expense.getCacheId();
				// Only rows that exist on the server (positive id) are deleted remotely, and only
				// with network; otherwise the row is treated as a cached payout.
				if (HttpUtils.isNetworkConnected(mActivity) && expenseId > 0) {
					Builder dialog = new AlertDialog.Builder(mActivity);
					TextView tv = new TextView(mActivity);
					LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					tv.setLayoutParams(pm);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setText(R.string.label_are_you_sur_delete);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					tv.setPadding(0, 30, 0, 40);
					dialog.setCustomTitle(tv);
					dialog.setPositiveButton(R.string.label_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// The long id is narrowed to int because DeleteExpenseTask
									// takes an int.
									new DeleteExpenseTask((int) expenseId)
											.execute();
								}
							});
					dialog.setNegativeButton(R.string.label_cancel, null);
					dialog.show();
				} else {
					String savedCache = SharePrefUtil.getString(mActivity,
							"offline_cache", "");
					// With an empty cache nothing is removed and the row stays in the list.
					if (!TextUtils.isEmpty(savedCache)) {
						if (cachePayouts != null && cachePayouts.size() > 0) {
							cachePayouts.clear();
						}
						cachePayouts = (ArrayList<AddPayout>) JsonHelper
								.convertList(savedCache, AddPayout.class);
						if (cachePayouts != null && cachePayouts.size() > 0) {
							for (int i = 0; i < cachePayouts.size(); i++) {
								int currentCacheId = cachePayouts.get(i)
										.getCacheId();
								if (cacheId == currentCacheId) {
									// Only the first payout with this cache id is removed, then
									// the loop stops.
									cachePayouts.remove(i);
									break;
								}
							}
							// The matching display row is removed by the same cache id so the list
							// and the stored JSON stay in step.
							for (int i = 0; i < mExpInfos.size(); i++) {
								int currentCacheId = mExpInfos.get(i)
										.getCacheId();
								if (cacheId == currentCacheId) {
									mExpInfos.remove(i);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
							// Written back only when the parsed cache was non-empty; the JSON
							// keeps the order of the remaining entries.
							String jsonCache = JsonHelper.tojson(cachePayouts);
							SharePrefUtil.saveString(mActivity,
									"offline_cache", jsonCache);
						}
						// The empty state is shown only when the list is empty on page 1; a later
						// page that empties keeps the list visible.
						if (mExpInfos != null && mExpInfos.size() == 0
								&& page == 1) {
							lvExpense.setVisibility(View.GONE);
							tvTimeLine.setVisibility(View.GONE);
							tvHint.setText(R.string.label_empty);
							tvHint.setVisibility(View.VISIBLE);
							tvCreateTime.setText(String.format(
									getString(R.string.label_day),
									DateHelper.getToday()));
							rlEmptyTop.setVisibility(View.VISIBLE);
						} else {
							tvHint.setVisibility(View.GONE);
							rlEmptyTop.setVisibility(View.GONE);
							tvTimeLine.setVisibility(View.VISIBLE);
							lvExpense.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	private void pullToRefresh() {
		lvExpense = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_expense);
		// Set again below to general_bg, which is the colour that stays.
		lvExpense.getRefreshableView().setBackgroundColor(Color.WHITE);
		mAdapter = new ExpenseAdapter(mActivity, mExpInfos);
		lvExpense.getRefreshableView().setAdapter(mAdapter);
		lvExpense.setPullLoadEnabled(true);
		// getColor(int) on Resources is the pre-Marshmallow API; the call is kept as written.
		lvExpense.getRefreshableView().setBackgroundColor(
				getResources().getColor(R.color.general_bg));
		lvExpense.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The refresh work runs 1000 ms after the pull.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (HttpUtils.isNetworkConnected(mActivity)) {
							// This only starts the upload chain of cached payouts; the list
							// request sent next does not wait for it.
							submitCacheData();
							page = 1;
							isPullDown = true;
							new GetUserExpInfoTask(page, communeId, status,
									isPullDown).execute();
						} else {
							// Offline, nothing is fetched and the header is closed 500 ms later.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									lvExpense.onPullDownRefreshComplete();
								}
							}, 500);
						}
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: with expPageCount 3 and page 2, the delayed runnable raises page to 3
				// and requests it; a further pull at page 3 shows the last-page label and closes
				// the footer after 1000 ms.
				if (page < expPageCount) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// page is incremented inside the delayed runnable, so it changes only
							// when the request is actually sent.
							page++;
							isPullDown = false;
							new GetUserExpInfoTask(page, communeId, status,
									isPullDown).execute();
						}
					}, 1000);
				} else {
					if (page >= expPageCount) {
						lvExpense
								.setRefreshingLabel(getString(R.string.label_last_page));
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							lvExpense.onPullUpRefreshComplete();
						}
					}, 1000);
				}
			}
		});
	}

	private void expenseFilter() {
		rlFilter = (RelativeLayout) rootView.findViewById(R.id.rl_filter);
		try {
			ChengXieApp.userInfo = ChengXieApp.dbUtils
					.findFirst(UserInfo.class);
			if (ChengXieApp.userInfo != null) {
				// The filter row is shown only when the stored flag is 1; with no stored user the
				// layout's own visibility is kept.
				if (ChengXieApp.userInfo.getShowMobileStatusFilter() == 1) {
					rlFilter.setVisibility(View.VISIBLE);
				} else {
					rlFilter.setVisibility(View.GONE);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		rlFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expanded expense dialogs are collapsed before the popup opens over the list.
				mAdapter.hideAllExpenseDialog();
				showPopupWindow(rlFilter, 0, 0);
			}
		});
	}

	private void showPopupWindow(RelativeLayout rlFilter, int xoff, int yoff) {
		View view = View.inflate(mActivity, R.layout.layout_commune_list, null);
		ListView lvStatus = (ListView) view.findViewById(R.id.lv_commune);
		// Five fixed labels whose positions 0 to 4 are mapped to status values in the click
		// handler below.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
				R.layout.layout_commune_name_item, new String[] { "全部", "未提交",
						"处理中", "成功", "驳回" });
		lvStatus.setAdapter(adapter);
		int itemCount = adapter.getCount();
		int itemHeight = 48;
		int contentWidth = 500;
		// Height is 48 dp per item converted to pixels: 5 items give 240 dp; the width of 500 is
		// raw pixels.
		int contentHeight = UIUtils.dip2px(mActivity, itemCount * itemHeight);
		final PopupWindow popupWindow = new PopupWindow(view, contentWidth,
				contentHeight);
		// Focusable plus outside-touchable with a background drawable lets a touch outside the
		// popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		popupWindow.showAsDropDown(rlFilter, 0, 0);
		lvStatus.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 0 gives -1, 1 gives 0, 2 gives 1, 3 gives 2 and 4 gives 4; no entry
				// produces status 3.
				switch (position) {
				case 0:
					status = -1;
					break;
				case 1:
					status = 0;
					break;
				case 2:
					status = 1;
					break;
				case 3:
					status = 2;
					break;
				case 4:
					status = 4;
					break;
				}
				// The chosen status is kept even offline, so the next online request uses it.
				if (HttpUtils.isNetworkConnected(mActivity)) {
					page = 1;
					new GetUserExpInfoTask(page, communeId, status, true)
							.execute();
				} else {
					ToastUtils.showShort(mActivity,
							R.string.toast_no_network_connected);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs here because it needs the views and adapter that onCreateView has created.
		initData();
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so even clicks with no case below collapse the open expense
		// dialogs.
		mAdapter.hideAllExpenseDialog();
		switch (v.getId()) {
		case R.id.btn_left:
			Bundle bundle = new Bundle();
			bundle.putString("type", "p");
			ActivityUtils.openPage(mActivity, bundle, StatisticalActivity.class);
			break;
		case R.id.ll_all:
			if (HttpUtils.isNetworkConnected(mActivity)) {
				chooseCommune();
			} else {
				ToastUtils.showShort(mActivity,
						R.string.toast_no_network_connected);
			}
			break;
		case R.id.civ_add:
			PVManager.send(mActivity, "expense/inputBegin");
			// The rotation is loaded once and reused; setFillAfter keeps the rotated pose until
			// the reset animation replaces it.
			if (rotateAnim == null) {
				rotateAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.add_btn_rotate);
				rotateAnim.setFillAfter(true);
				rotateAnim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						Intent intent = new Intent(mActivity,
								AddPayOutActivity.class);
						// The add page opens only after the rotation ends, and message 0 sent 150
						// ms later plays the reset animation.
						startActivityForResult(intent, 9);
						handler.sendEmptyMessageDelayed(0, 150);
					}
				});
			}
			imgAdd.startAnimation(rotateAnim);
			break;
		case R.id.fl_message:
			// The int user id is put into the bundle as a long.
			int userId = new UserService().getUserId();
			Bundle bundle2 = new Bundle();
			// The message page receives flag 1 together with the user id.
			bundle2.putInt("flag", 1);
			bundle2.putLong("userId", userId);
			Intent intent = new Intent(mActivity, PersonalMessageActivity.class);
			intent.putExtras(bundle2);
			startActivityForResult(intent, 22);
			break;
		}
	}

	protected void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
		// The photo file is named by DateHelper.getStringDate2() in the image directory; the Uri
		// is kept in a field because onActivityResult reads the path back from it under request
		// code 5.
		takePhotoUri = Uri.fromFile(new File(Constants.SdCard.getImageDir(),
				com.renredex.cxbx.helper.DateHelper.getStringDate2() + ".jpg"));
		// With EXTRA_OUTPUT the camera writes the picture to that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so shakes are counted only while the
		// fragment is resumed.
		if (sensorManager != null) {
			sensorManager.registerListener(eventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Commune list and page 1 are requested in parallel; the list replaces mExpInfos because
	 * isPullDown is true.
	 */
	public void loadData() {
		if (HttpUtils.isNetworkConnected(mActivity)) {
			new GetAllCommuneTask().execute();
			page = 1;
			isPullDown = true;
			new GetUserExpInfoTask(page, communeId, status, isPullDown)
					.execute();
		} else {
			ToastUtils.showShort(mActivity, R.string.toast_no_network_connected);
		}
	}

	/**
	 * 当网络恢复的时候，提交缓存数据
	 * The first of the user's cached payouts is sent; AddPayOutTask sends the next once it is saved.
	 */
	public void submitCacheData() {
		if (HttpUtils.isNetworkConnected(mActivity)) {
			String savedCache = SharePrefUtil.getString(mActivity,
					"offline_cache", "");
			if (!TextUtils.isEmpty(savedCache)) {
				ArrayList<AddPayout> payouts = (ArrayList<AddPayout>) JsonHelper
						.convertList(savedCache, AddPayout.class);
				if (payouts != null && payouts.size() > 0) {
					for (int i = 0; i < payouts.size(); i++) {
						// Payouts created by another user are skipped and stay in the cache
						// untouched.
						int currentUserId = new UserService().getUserId();
						int createUserId = payouts.get(i)
								.getCreateUserId();
						if (createUserId == currentUserId) {
							AddPayout payout = payouts.get(i);
							submit(payout);
							break;
						}
					}
					// Sent whenever the cache holds any payout, even if none belongs to the
					// current user.
					PVManager.send(mActivity, "expense/uploadLocal");
				}
			}
		}
	}

	private void showCachePayout() {
		String savedCache = SharePrefUtil.getString(mActivity,
				"offline_cache", "");
		if (!TextUtils.isEmpty(savedCache)) {
			ArrayList<AddPayout> payouts = (ArrayList<AddPayout>) JsonHelper
					.convertList(savedCache, AddPayout.class);
			if (payouts != null && payouts.size() > 0) {
				// Each cached payout becomes a status-0 row with empty names and its own numeric
				// category id, which is why switchCategoryNameToId leaves such rows unchanged.
				ArrayList<Expense> cacheExpense = new ArrayList<Expense>();
				for (int i = 0; i < payouts.size(); i++) {
					AddPayout payout = payouts.get(i);
					Expense expense = new Expense();
					expense.setCategoryId(payout.getCategoryId());
					expense.setReceiverId(payout.getReceiverId());
					expense.setCommentName("");
					expense.setCommuneId(payout.getCommuneId());
					expense.setCreateUser(new UserService().getUserId());
					expense.setExpenseAmount(payout.getExpenseAmount());
					expense.setExpenseCategoryName("");
					expense.setExpenseCause(payout.getExpenseCause());
					expense.setShareTime(payout.getExpenseTime());
					expense.setCreateTime(payout.getExpenseTime());

					ArrayList<String> invoices = payout.getInvoiceURLs();
					if (invoices != null && invoices.size() > 0) {
						// The row icon is the first image path, while the single home invoice
						// below uses the last one.
						expense.setIcon(invoices.get(0));
					} else {
						expense.setIcon("");
					}
					ArrayList<String> localInvoice = payout.getInvoiceURLs();
					if (localInvoice != null && localInvoice.size() > 0) {
						ArrayList<Invoice> invoice = new ArrayList<Invoice>();
						for (int j = 0; j < localInvoice.size(); j++) {
							Invoice in = new Invoice();
							in.setImageUrl(localInvoice.get(j));
							invoice.add(in);
						}
						expense.setInvoices(invoice);
						Invoice homeInvoice = new Invoice();
						homeInvoice.setImageUrl(localInvoice
								.get(localInvoice.size() - 1));
						expense.setInvoice(homeInvoice);
					} else {
						expense.setInvoice(new Invoice());
						expense.setInvoices(new ArrayList<Invoice>());
					}

					expense.setCacheId(payout.getCacheId());
					expense.setLastopen(false);
					expense.setOpen(false);
					expense.setProjectName("");
					expense.setStatus(0);
					expense.setStatusIcon("");
					cacheExpense.add(expense);
				}
				if (cacheExpense != null && cacheExpense.size() > 0) {
					// Rows already shown with one of these cache ids are removed before the cache
					// rows are added again, so repeated calls do not keep duplicates.
					for (int i = 0; i < cacheExpense.size(); i++) {
						for (int j = 0; j < mExpInfos.size(); j++) {
							if (cacheExpense.get(i).getCacheId() == mExpInfos
									.get(j).getCacheId()) {
								mExpInfos.remove(j);
							}
						}
					}
					// Reversed and inserted at index 0: a cache stored as A, B, C appears at the
					// top of the list as C, B, A, above the server rows.
					Collections.reverse(cacheExpense);
					tvHint.setVisibility(View.GONE);
					rlEmptyTop.setVisibility(View.GONE);
					tvTimeLine.setVisibility(View.VISIBLE);
					lvExpense.setVisibility(View.VISIBLE);
					mExpInfos.addAll(0, cacheExpense);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private ArrayList<String> invoicePath;

	/**
	 * Uploads the invoice images of one cached payout, then saves it. Payouts are sent one at a
	 * time, so the fields invoicePath, invoiceName and uploadCount hold this payout's state.
	 */
	private void submit(final AddPayout payout) {
		// The counter and both lists are reset here, which is why only one payout may be in flight
		// at a time.
		uploadCount = 1;
		if (invoicePath != null && invoicePath.size() > 0) {
			invoicePath.clear();
		}
		if (invoiceName != null && invoiceName.size() > 0) {
			invoiceName.clear();
		}
		// invoicePath now refers to the payout's own list; the handler compares the counter with
		// its size.
		invoicePath = payout.getInvoiceURLs();
		if (invoicePath != null && invoicePath.size() > 0) {
			UploadUtils uploadUtils = new UploadUtils();
			for (int i = 0; i < invoicePath.size(); i++) {
				// A random 32-hex-character name, the UUID without dashes, is used for the server
				// file.
				String guid = UUID.randomUUID().toString().replace("-", "");
				String tempName = guid + ".jpg";
				String fileName = "cxbx/expense/" + tempName; // 将要上传的服务器文件名
				String imgPath = invoicePath.get(i);
				// An image that is already a URL is not uploaded again; everything after the first
				// "cn/" is kept as its server name, and its counter message is sent at once.
				if (imgPath.startsWith("http:")) {
					String name = imgPath
							.substring(imgPath.indexOf("cn/") + 3);
					invoiceName.add(name);
					Message msg = Message.obtain();
					msg.obj = payout;
					msg.what = uploadCount++;
					handler.sendMessage(msg);
				} else {
					// The planned server name is added before the upload ends, so invoiceName
					// keeps the same order as invoicePath.
					invoiceName.add(fileName);
					String newPath = Constants.SdCard.getImageDir()
							+ File.separator + tempName;
					// The image is first written to a new file in the image directory, and that
					// copy is what gets uploaded.
					BitmapUtil.saveBitmap2Sdcard(imgPath, newPath);
					uploadUtils.uploadImage(mActivity, newPath, fileName);
					uploadUtils.setCallback(new Callback() {
						@Override
						public void onSuccess(String imgUrl) {
							Message msg = Message.obtain();
							msg.obj = payout;
							msg.what = uploadCount++;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailed(String imgUrl) {
							Message msg = Message.obtain();
							msg.obj = payout;
							msg.what = uploadCount++;
							handler.sendMessage(msg);
						}
					});
				}
			}
		} else {
			// With no images the payout is saved at once with an empty list.
			payout.setInvoiceURLs(new ArrayList<String>());
			new AddPayOutTask(payout).execute();
		}
	}

	/**
	 * Created on the main thread with the fragment, so all of its work, including the upload
	 * callbacks, runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message codes share one "what" space. SENSOR_SHAKE (10) is checked first, so an
			// upload counter that reaches 10 is taken as a shake.
			if (msg.what == SENSOR_SHAKE) {
				// Each accelerometer sample above the threshold sends one message; after 10 of
				// them the counter resets, the phone vibrates and the camera opens.
				shakeNumber++;
				System.out.println(shakeNumber);
				if (shakeNumber == 10) {
					shakeNumber = 0;
					vibrator.vibrate(times, -1);
					takePhoto();
				}
			} else if (msg.what != 0 && invoicePath != null && invoicePath.size() > 0) {
				// With 3 images the counter messages are 1, 2 and 3; only the message whose code
				// equals the image count saves the payout.
				if (msg.what == invoicePath.size()) {
					AddPayout payout = (AddPayout) msg.obj;
					// The local paths are replaced by the server names collected in submit.
					payout.setInvoiceURLs(invoiceName);
					new AddPayOutTask(payout).execute();
				}
			} else {
				if (msg.what == 0) {
					// Loaded once on first use and kept, like rotateAnim.
					if (resetAnim == null) {
						resetAnim = AnimationUtils.loadAnimation(mActivity,
								R.anim.add_btn_reset);
						resetAnim.setFillAfter(true);
					}
					imgAdd.startAnimation(resetAnim);
				}
			}
		}
	};

	int shakeNumber = 0;
	private SensorEventListener eventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Only accelerometer events are handled; it is the only sensor registered in onResume.
			int type = event.sensor.getType();
			if (type == Sensor.TYPE_ACCELEROMETER) {
				if (isInMinfragement) {
					float[] values = event.values;
					float x = values[0]; // x轴方向的重力加速度，向右为正
					float y = values[1]; // y轴方向的重力加速度，向前为正
					float z = values[2]; // z轴方向的重力加速度，向上为正
					// Threshold in m/s² on any single axis; gravity alone is about 9.8, so a
					// device at rest stays below it.
					int medumValue = 14;
					if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
							|| Math.abs(z) > medumValue) {
						Message msg = new Message();
						msg.what = SENSOR_SHAKE;
						handler.sendMessage(msg);
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	private class AddPayOutTask extends
			AsyncTask<Void, Void, ApiResponse<String>> {
		private AddPayout payout;

		public AddPayOutTask(AddPayout payout) {
			this.payout = payout;
		}

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			// The fragment-wide service is created lazily and shared with the other tasks that use
			// mExpenseService.
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.saveExpenseInfo(payout);
		}

		@Override
		protected void onPostExecute(ApiResponse<String> response) {
			if (response != null) {
				// After a successful save, the payout's cacheId entry is removed from the stored
				// cache and the next cached payout is sent. Other entries and the JSON order are kept.
				if (response.getCode().equals("200")) {
					String savedCache = SharePrefUtil.getString(mActivity,
							"offline_cache", "");
					if (!TextUtils.isEmpty(savedCache)) {
						if (cachePayouts != null && cachePayouts.size() > 0) {
							cachePayouts.clear();
						}
						cachePayouts = (ArrayList<AddPayout>) JsonHelper
								.convertList(savedCache, AddPayout.class);
						if (cachePayouts != null && cachePayouts.size() > 0) {
							for (int i = 0; i < cachePayouts.size(); i++) {
								int currentCacheId = cachePayouts.get(i)
										.getCacheId();
								if (payout.getCacheId() == currentCacheId) {
									cachePayouts.remove(i);
									break;
								}
							}
							String jsonCache = JsonHelper.tojson(cachePayouts);
							SharePrefUtil.saveString(mActivity,
									"offline_cache", jsonCache);
						}
						// The adapter is refreshed, but the uploaded row stays in mExpInfos until
						// the list is reloaded.
						mAdapter.notifyDataSetChanged();
						// Calling submitCacheData again sends the next payout of this user, so the
						// cache drains one payout per successful save.
						submitCacheData();
					}
				} else if ("401".equals(response.getCode())) {
					// On "401" a new task for the same payout runs after the token refresh; other
					// codes stop the chain and leave the payout cached.
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new AddPayOutTask(payout)), mActivity).execute();
				}
			}
		}
	}

	public class GetUserInfoTask extends
			AsyncTask<Void, Void, ApiResponse<UserInformation>> {

		@Override
		protected ApiResponse<UserInformation> doInBackground(Void... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.getUserInfo();
		}

		@Override
		protected void onPostExecute(ApiResponse<UserInformation> response) {
			if (response != null) {
				if (response.getResult() != null
						&& response.getCode().equals("200")) {
					UserInformation info = response.getResult();
					if (info != null) {
						try {
							// The stored UserInformation rows are replaced by the single fetched
							// one.
							ChengXieApp.dbUtils.deleteAll(UserInformation.class);
							ChengXieApp.dbUtils.save(info);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new GetUserInfoTask()), mActivity).execute();
				}
			} else {
				ToastUtils.showShort(mActivity, R.string.toast_server_error);
			}
		}

	}

	private class GetAllCommuneTask extends
			AsyncTask<Void, Void, ApiListResponse<ExpenseMetaInfo>> {
		private ExpenseService mExpService;

		@Override
		protected ApiListResponse<ExpenseMetaInfo> doInBackground(
				Void... params) {
			if (mExpService == null) {
				mExpService = new ExpenseService();
			}
			return mExpService.getExpenseMetaInfo(0, 0);
		}

		@Override
		protected void onPostExecute(ApiListResponse<ExpenseMetaInfo> response) {
			if (response != null) {
				if ("200".equals(response.getCode())
						&& response.getResult() != null) {
					List<ExpenseMetaInfo> baseInfos = response.getResult();
					ArrayList<UserCommune> userCommunes = new ArrayList<UserCommune>();
					if (baseInfos != null && baseInfos.size() > 0) {
						for (int i = 0; i < baseInfos.size(); i++) {
							String communeName = baseInfos.get(i).getName();
							int communeId = baseInfos.get(i).getId();
							UserCommune commune = new UserCommune();
							commune.setName(communeName);
							commune.setId(communeId);
							userCommunes.add(commune);
						}
					}
					// The synthetic first entry has id -1, the same value as the default
					// communeId, and is named with label_all.
					UserCommune communeAll = new UserCommune();
					communeAll.setId(-1);
					communeAll.setName(getString(R.string.label_all));
					userCommunes.add(0, communeAll);
					// communes is the list that chooseCommune's adapter shows, so it is refilled
					// in place.
					communes.clear();
					communes.addAll(userCommunes);
					refreshTopCommunesView();
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new GetAllCommuneTask()), mActivity).execute();
				}
			} else {
				ToastUtils.showShort(mActivity, R.string.toast_server_error);
			}
		}

	}

	class GetInvoiceDetailTask extends
			AsyncTask<Void, Void, ApiResponse<InvoiceDetail>> {
		private String expenseId;
		private int needFeedBackInfo;

		/**
		 * expenseId is kept as text for the service call and parsed back to a long for the editor.
		 */
		public GetInvoiceDetailTask(String expenseId, int needFeedBackInfo) {
			super();
			this.expenseId = expenseId;
			this.needFeedBackInfo = needFeedBackInfo;
		}

		@Override
		protected ApiResponse<InvoiceDetail> doInBackground(Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.getInvoiceDetail(expenseId, needFeedBackInfo);
		}

		@Override
		protected void onPostExecute(ApiResponse<InvoiceDetail> response) {
			if (response != null) {
				InvoiceDetail invoiceDetail = response.getResult();
				if (invoiceDetail != null && "200".equals(response.getCode())) {
					ArrayList<Invoice> invoices = invoiceDetail.getInvoice();
					// If the server returns no invoices, no page opens.
					if (invoices != null && invoices.size() > 0) {
						ArrayList<String> invoiceUrl = new ArrayList<String>();
						for (Invoice invoice : invoices) {
							invoiceUrl.add(invoice.getImageUrl());
						}

						Intent intent = new Intent();
						intent.setClass(mActivity, EditInvoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("expenseId", Long.parseLong(expenseId));
						bundle.putBoolean("isEditInvoice", true);
						bundle.putSerializable("invoices", invoiceUrl);
						intent.putExtras(bundle);
						startActivityForResult(intent, 15);
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new GetInvoiceDetailTask(expenseId,
									needFeedBackInfo)), mActivity).execute();
				}
			}
		}

	}

	public class GetUserExpInfoTask extends
			AsyncTask<Void, Void, ApiResponse<?>> {
		/**
		 * Copies of the paging and filter fields taken when the task is built, so later changes to
		 * the fragment's fields do not affect a request in flight; they shadow the fragment fields
		 * inside this class.
		 */
		private int page, communeId, status;
		private boolean isPullDown;

		public GetUserExpInfoTask(int page, int communeId, int status,
				boolean isPullDown) {
			this.page = page;
			this.communeId = communeId;
			this.status = status;
			this.isPullDown = isPullDown;
		}

		@Override
		protected ApiResponse<?> doInBackground(Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.getUserExpList(page, communeId, status);
		}

		@Override
		protected void onPostExecute(ApiResponse<?> response) {
			if (response != null) {
				if (response.getResult() != null
						&& "200".equals(response.getCode())) {
					UserExpInfo expInfo = (UserExpInfo) response.getResult();
					if (expInfo == null) {
						return;
					}
					// Stored before the rows are processed; pull-up compares page with it.
					expPageCount = expInfo.getPageCount();
					try {
						UserInfo info = ChengXieApp.dbUtils
								.findFirst(UserInfo.class);
						// With one page or fewer the filter row follows the stored flag; with more
						// pages it is always shown, and a stored flag of 0 is sent to the server
						// through UpdateFilterStatus, which sets it to 1.
						if (expPageCount <= 1) {
							if (info.getShowMobileStatusFilter() == 0) {
								rlFilter.setVisibility(View.GONE);
							} else {
								rlFilter.setVisibility(View.VISIBLE);
							}
						} else {
							if (info.getShowMobileStatusFilter() == 0) {
								updateFilterBackEnd();
							}
							rlFilter.setVisibility(View.VISIBLE);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					ArrayList<Expense> expenses = expInfo.getExpenses();
					int expenseSize = expenses != null ? expenses.size() : 0;
					if (expenses != null && expenseSize > 0) {
						// A pull-down result replaces the list and collapses every row; a pull-up
						// result is appended unchanged.
						if (isPullDown) {
							mExpInfos.clear();
							mExpInfos.addAll(expenses);
							if (mExpInfos.size() > 0) {
								for (int i = 0; i < mExpInfos.size(); i++) {
									mExpInfos.get(i).setOpen(false);
									mExpInfos.get(i).setLastopen(false);
								}
							}
						} else {
							mExpInfos.addAll(expenses);
						}
						tvHint.setVisibility(View.GONE);
						rlEmptyTop.setVisibility(View.GONE);
						tvTimeLine.setVisibility(View.VISIBLE);
						lvExpense.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
						backupExpInfos.clear();
						backupExpInfos.addAll(mExpInfos);
					}
					// An empty first page shows the empty state with today's date; an empty later
					// page changes nothing.
					if (expenseSize == 0 && page == 1) {
						lvExpense.setVisibility(View.GONE);
						tvTimeLine.setVisibility(View.GONE);
						tvHint.setText(R.string.label_empty);
						tvHint.setVisibility(View.VISIBLE);
						tvCreateTime.setText(String.format(
								getString(R.string.label_day),
								DateHelper.getToday()));
						rlEmptyTop.setVisibility(View.VISIBLE);
					}

					int feedBackCount = expInfo.getFeedbackCount();
					// The badge shows the feedback count only when it is above zero.
					if (feedBackCount > 0) {
						tvFeedbackCount.setText(String.valueOf(feedBackCount));
						fl_message.setVisibility(View.VISIBLE);
					} else {
						fl_message.setVisibility(View.GONE);
					}
				} else if ("401".equals(response.getCode())) {
					// After the token refresh, the same page, commune, status and mode are
					// requested again.
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new GetUserExpInfoTask(page, communeId, status,
									isPullDown)), mActivity).execute();
				} else {
					ToastUtils.showShort(mActivity,
							R.string.toast_get_user_exp_info_failed);
				}

			} else {
				ToastUtils.showShort(mActivity, R.string.toast_server_error);
			}
			// The refresh header or footer is completed for every response, including failures
			// and no response, so the list does not stay spinning.
			if (isPullDown) {
				lvExpense.onPullDownRefreshComplete();
			} else {
				lvExpense.onPullUpRefreshComplete();
			}

		}
	}

	private void chooseCommune() {
		View view = View.inflate(mActivity, R.layout.layout_commune_list, null);
		ListView lvCommune = (ListView) view.findViewById(R.id.lv_commune);
		// A new adapter is built over the shared communes list each time the dropdown opens.
		communeAdapter = new CommuneAdapter(mActivity, communes);
		lvCommune.setAdapter(communeAdapter);

		int itemCount = communeAdapter.getCount();
		int itemHeight = 48;
		int contentWidth = 800;
		// Height is 48 dp per commune converted to pixels; the width of 800 is raw pixels.
		int contentHeight = UIUtils.dip2px(mActivity, itemCount * itemHeight);
		final PopupWindow popupWindow = new PopupWindow(view, contentWidth,
				contentHeight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		popupWindow.showAsDropDown(llAll, 0, 0);
		lvCommune.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String communeName = communeAdapter
						.getItem(position).getName();
				tvTitlebar.setText(communeName);
				// The id of the entry is narrowed to int; choosing the first entry sets it back to
				// -1.
				communeId = (int) communeAdapter
						.getItem(position).getId();
				page = 1;
				// The current status filter is kept, and the result replaces the list because the
				// last argument is true.
				new GetUserExpInfoTask(page, communeId, status, true).execute();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled before the resultCode switch, so a returned expenseId marks that row's question
		// flag whatever result code the detail page sets.
		if (requestCode == 26) {
			if (data == null) {
				return;
			}
			long expenseId = data.getLongExtra("expenseId", -1);
			if (expenseId == -1) {
				return;
			}
			if (mExpInfos != null && mExpInfos.size() > 0) {
				for (int i = 0; i < mExpInfos.size(); i++) {
					if (mExpInfos.get(i).getId() == expenseId) {
						mExpInfos.get(i).setQuestionFlag(1);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		// The opened pages report 9, 15, 19 or 22 as their result code; RESULT_OK results are told
		// apart by request code instead.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The photo's path is passed to the add page as a single "invoices" string after the
			// gallery is told about it.
			if (requestCode == 5 && takePhotoUri != null) {// 拍照
				String path = takePhotoUri.getPath();
				ImageUtils.updateGrally(mActivity, takePhotoUri);
				if (path != null) {
					Intent intent = new Intent(mActivity, AddPayOutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("invoices", path);
					intent.putExtras(bundle);
					startActivityForResult(intent, 9);
				}
			} else if (requestCode == 25) {
				// The recording result is used as the new payout's cause; data is read without a
				// null check.
				String resultString = data.getStringExtra("resultString");
				Intent intent = new Intent(mActivity, AddPayOutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("expenseCause", resultString);
				intent.putExtras(bundle);
				startActivityForResult(intent, 9);
			}
			break;
		// Online, page 1 is reloaded with the current filters; offline, cache rows are rebuilt
		// only when the page returns isOffLine set to true.
		case 9:
			if (HttpUtils.isNetworkConnected(mActivity)) {
				new GetUserExpInfoTask(1, communeId, status, true).execute();
			} else {
				if (data != null) {
					boolean isOffline = data.getBooleanExtra("isOffLine", false);
					if (isOffline) {
						showCachePayout();
					}
				}
			}
			break;
		case 15:
			if (HttpUtils.isNetworkConnected(mActivity)) {
				new GetUserExpInfoTask(1, communeId, status, true).execute();
			}
			break;
		case 19:
			if (HttpUtils.isNetworkConnected(mActivity)) {
				new GetUserExpInfoTask(1, communeId, status, true).execute();
			}
			break;
		case 22:
			// The badge is hidden when the message page reports result code 22.
			fl_message.setVisibility(View.GONE);
			break;

		}
	}

	private void updateFilterBackEnd() {
		new UpdateFilterStatus().execute();

	}

	private class UpdateFilterStatus extends
			AsyncTask<Void, Void, ApiResponse<?>> {

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.updateFilterStatus();
		}

		@Override
		protected void onPostExecute(ApiResponse<?> response) {
			if (response != null) {
				// The flag is set to 1 both in the stored row and in the app-wide static, so the
				// next expenseFilter shows the filter row.
				if (response.getCode().equals("200")) {
					try {
						UserInfo usInfo = ChengXieApp.dbUtils
								.findFirst(UserInfo.class);
						usInfo.setShowMobileStatusFilter(1);
						ChengXieApp.dbUtils.saveOrUpdate(usInfo);
						ChengXieApp.userInfo.setShowMobileStatusFilter(1);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new UpdateFilterStatus()), mActivity).execute();
				}
			}
		}
	}

	public class CancelExpenseTask extends
			AsyncTask<Void, Void, ApiResponse<Integer>> {
		private ExpenseService mExpenseService;
		private long expenseId;

		public CancelExpenseTask(long expenseId) {
			this.expenseId = expenseId;
		}

		@Override
		protected ApiResponse<Integer> doInBackground(Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.cancelExpense(expenseId);
		}

		@Override
		protected void onPostExecute(ApiResponse<Integer> response) {
			super.onPostExecute(response);
			if (response != null) {
				// A positive result is a new id: the matching row goes back to status 0 under that
				// id, collapsed and with its question flag cleared.
				if (response.getCode().equals("200")
						&& response.getResult() > 0) {
					if (mExpInfos != null && mExpInfos.size() > 0) {
						for (int i = 0; i < mExpInfos.size(); i++) {
							long currentId = mExpInfos.get(i).getId();
							if (currentId == expenseId) {
								mExpInfos.get(i).setStatus(0);
								mExpInfos.get(i).setOpen(false);
								mExpInfos.get(i).setId(response.getResult());
								mExpInfos.get(i).setQuestionFlag(0);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new CancelExpenseTask(expenseId)), mActivity)
							.execute();
				} else {
					// The server's own message is shown for other codes.
					ToastUtils.showShort(mActivity, response.getMessage());
				}
			} else {
				ToastUtils.showShort(mActivity, R.string.toast_server_error);
			}
		}
	}

	public class DeleteExpenseTask extends AsyncTask<Void, Void, ApiResponse<?>> {
		private ExpenseService mExpenseService;
		private int expenseId;

		public DeleteExpenseTask(int expenseId) {
			this.expenseId = expenseId;
		}

		@Override
		protected ApiResponse<?> doInBackground(Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.deleteExpense(expenseId);
		}

		@Override
		protected void onPostExecute(ApiResponse<?> response) {
			super.onPostExecute(response);
			if (response != null) {
				if ("200".equals(response.getCode())) {
					if (mExpInfos != null && mExpInfos.size() > 0) {
						for (int i = 0; i < mExpInfos.size(); i++) {
							long currentId = mExpInfos.get(i).getId();
							if (currentId == expenseId) {
								// Only the first row with this id is removed.
								mExpInfos.remove(i);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// When the last row is deleted, page 1 is reloaded, which either brings rows
					// that were on later pages or shows the empty state.
					if (mExpInfos != null && mExpInfos.size() == 0) {
						page = 1;
						isPullDown = true;
						new GetUserExpInfoTask(page, communeId, status,
								isPullDown).execute();
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(mActivity,
							new DeleteExpenseTask(expenseId)), mActivity)
							.execute();
				} else {
					ToastUtils.showShort(mActivity,
							R.string.toast_delete_failed);
				}
			} else {
				ToastUtils.showShort(mActivity, R.string.toast_server_error);
			}
		}
	}

	@Override
	public void onPause() {
		// 停止监听重力感应器
		if (sensorManager != null) {
			// Paired with the registration in onResume.
			sensorManager.unregisterListener(eventListener);
		}
		if (mSpeechUtil != null) {
			mSpeechUtil.disConnect();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (sensorManager != null) {
			// Unregisters again in case the fragment is destroyed while still registered.
			sensorManager.unregisterListener(eventListener);
		}
		super.onDestroy();
	}

}
