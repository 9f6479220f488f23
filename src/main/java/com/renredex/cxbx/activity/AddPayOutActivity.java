/*
 * Records one expense. The amount and category come from a separate keypad screen, the note is
 * typed or appended from voice understanding, the time comes from chained date and time pickers,
 * and the form also holds a receiver, invoice images and a location fix. With a network,
 * AsyncTasks fetch the commune, project and receiver choices. Submitting first uploads local
 * invoice images, counting their callbacks through a Handler, then saves the expense on the
 * server. Without a network, the built payout is appended to a JSON list in shared preferences. In
 * edit mode the fields are filled from the intent or the server before the commune list is
 * fetched, so the stored commune and project can be selected again.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.DateHelper;
import com.torviro.mobile.helper.SharePrefUtil;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.ActionSheetDialog;
import com.torviro.mobile.ui.view.ActionSheetDialog.OnSheetItemClickListener;
import com.torviro.mobile.ui.view.ActionSheetDialog.SheetItemColor;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.AddPayoutCategoryAdapter;
import com.renredex.cxbx.adapter.AddPayoutProjectAdapter;
import com.renredex.cxbx.helper.BitmapUtil;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.helper.UploadUtils;
import com.renredex.cxbx.helper.UploadUtils.Callback;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.PVManager;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.AddPayout;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ExpenseDetailEdit;
import com.renredex.cxbx.model.ExpenseMetaInfo;
import com.renredex.cxbx.model.Invoice;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.Project;
import com.renredex.cxbx.model.Receiver;
import com.renredex.cxbx.model.Slots;
import com.renredex.cxbx.model.Supplier;
import com.renredex.cxbx.model.UnderstanderModel;
import com.renredex.cxbx.service.ExpenseService;
import com.renredex.cxbx.service.UserService;
import com.renredex.cxbx.view.datetimepicker.fourmob.datetimepicker.date.DatePickerDialog;
import com.renredex.cxbx.view.datetimepicker.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.renredex.cxbx.view.datetimepicker.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Form state lives in fields shared by the click handlers, onActivityResult and the inner tasks.
 * The tasks touch it only from onPostExecute, which runs on the main thread.
 */
public class AddPayOutActivity extends BaseActivity implements OnClickListener {
	/**
	 * Fragment tags under which the support fragment manager shows the two picker dialogs.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	// 费用
	private TextView etPayOut;
	// 备注
	private EditText etNotes;
	// 和谁去
	private TextView tvGoWithWho;
	// 发票
	private ImageView invoiceImageView;
	// 语音输入
	private ImageView volumeImageView;
	private TextView tvPayOutTime;
	private TextView tvReceiver;
	private Button submit;
	// 项目
	private Spinner spProject;
	// 公社名称
	private Spinner spCommuneName;
	// 费用类别图标
	private ImageView ivCategory;

	// 费用类型
	private final static int TRAFFIC_CLASS = 1001;
	/**
	 * Category codes are sent to and read back from the amount screen, stored on the payout, and
	 * mapped to an icon by setCategory.
	 */
	private final static int FOOD_CLASS = 1002;
	private final static int COMMADATION_CLASS = 1003;
	private final static int OFFICE_CLASS = 1004;
	private final static int OTHER_CLASS = 1005;

	// 报销时间
	private long payoutTime = System.currentTimeMillis() / 1000;
	// 离线缓存的报销数据
	private ArrayList<AddPayout> payouts;
	/**
	 * Started once by initLocation. Stopped by the listener on its first callback, and again in
	 * onDestroy.
	 */
	private LocationClient mClient;
	private BDLocationListener mListener;
	private ExpenseService mExpService;
	/**
	 * Read from the form on each submit press. The amount is sent as the text typed, not as a
	 * number.
	 */
	private String amount;
	private String comment;
	/**
	 * Stays null until the listener stores "longitude,latitude", so a payout submitted before a
	 * fix carries null.
	 */
	private String address;
	/**
	 * -1 only until initData sets it to the signed-in user's id. Later changed by the receiver
	 * screen's result or by a loaded expense.
	 */
	private int receiverId = -1;
	/**
	 * 0 for a member. 1 when the chosen receiver matches a supplier by both id and comment name,
	 * as checked in onActivityResult.
	 */
	private int receiverType = 0;
	/**
	 * Stays 0 when no extras arrive and becomes -1 when the extras lack the key. Either value
	 * means a new expense; any other value loads that expense from the server.
	 */
	private long expenseId;
	private int categoryId = OTHER_CLASS;
	/**
	 * Picks the action bar title and decides whether loaded data shows its category icon. When
	 * false, showBaseInfo preselects the last-used commune.
	 */
	private boolean isEdit;
	private FrameLayout flCommune;
	private FrameLayout flProject;
	private ExpenseDetailEdit expenseDetailEdit;
	private TextView tvNoCommune;
	private TextView tvNoProject;
	/**
	 * Guards mClient.start() so initLocation starts positioning at most once. The listener sets it
	 * back to true on each callback.
	 */
	private boolean isStartLoc = true;
	private AddPayoutCategoryAdapter communeAdapter;
	private AddPayoutProjectAdapter projectAdapter;
	/**
	 * True when an entry from the offline cache is being edited. save then replaces that entry,
	 * keeping its cache id, instead of adding one with a fresh id.
	 */
	private boolean isOffline;
	/**
	 * Next message number for the invoice-counting Handler. Reset to 1 at the start of each submit
	 * that has invoices.
	 */
	private int uploadCount = 1;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first, because initData writes to the views it finds. initData sets
		// isEdit, which initActionBar then reads for the title.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_out);
		PVManager.send(this, "expense/inputBegin"); // 统计开始录入报销
		initView();
		initData();
		initActionBar();
		initDateTimePickerView();
		initLocation();
	}

	/**
	 * 获取gps
	 */
	private void initLocation() {
		mClient = new LocationClient(getApplicationContext());
		mListener = new MyLocationListener();
		mClient.registerLocationListener(mListener);
		initLocationParams();
		if (isStartLoc) {
			mClient.start();
			isStartLoc = false;
		}
	}

	/**
	 * 设置定位参数
	 */
	private void initLocationParams() {
		// Asks for a fix every 3000 ms, with GPS and address data, in the coordinate type set
		// below. The listener stops the client on its first callback, so later fixes are not
		// waited for.
		LocationClientOption option = new LocationClientOption();
		// 打开高精度定位模式
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// 打开gps
		option.setOpenGps(true);
		// 设置返回百度经纬度坐标
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔
		option.setScanSpan(3000);
		// 设置返回地址内容
		option.setIsNeedAddress(true);
		// 可选，设置是否需要设备方向结果
		option.setNeedDeviceDirect(false);
		// 可选，设置定位时,应用退出,定位是否结束
		option.setIgnoreKillProcess(true);
		mClient.setLocOption(option);
	}

	/**
	 * 当前Activity销毁时结束定位服务
	 */
	@Override
	public void onDestroy() {
		// Stops positioning in case no callback has arrived yet.
		mClient.stop();
		isStartLoc = false;
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 将当前登陆用户自己设为费用接受人
		int userId = new UserService().getUserId();
		// The user is the default receiver until the receiver screen or a loaded expense changes
		// it.
		receiverId = userId;
		// 获取从intent传来的信息
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// getLong returns -1 when the extras lack the key. That value, like the 0 left when
			// there are no extras, routes to the new-expense branch below.
			expenseId = bundle.getLong("expenseId", -1);
			isEdit = bundle.getBoolean("isEdit", false);
			isOffline = bundle.getBoolean("isOffLine", false);

			// 加载出单张发票
			String path = bundle.getString("invoices");
			if (path != null) {
				invoicePath.add(path);
				invoiceImageView.setScaleType(ScaleType.CENTER_CROP);
				if (!path.startsWith("http")) {
					path = "file://" + path;
				}
				ImageUtils.loadImage(invoiceImageView, path);
			}

			// 加载语意理解传过来的数据
			String resultString = bundle.getString("expenseCause");
			if (resultString != null) {
				// The voice result's text is appended to any note already present, never replacing
				// it.
				UnderstanderModel uModle = JsonHelper.convert(resultString, UnderstanderModel.class);
				if (uModle != null) {
					String text = etNotes.getText().toString() + uModle.getText();
					etNotes.setText(text);
					etNotes.setSelection(etNotes.length());
					if (uModle.getSemantic() != null && uModle.getSemantic().getSlots() != null) {
						Slots slots = uModle.getSemantic().getSlots();
						String cn = slots.getCategoryName();
						String ea = slots.getExpenseAmount();
						// Only a plain number goes into the amount, which the keypad and submit parse.
						if (ea != null && ea.matches("\\d+(\\.\\d+)?")) {
							etPayOut.setText(slots.getExpenseAmount());
						}
						// The category name is compared with the string resources. A name matching
						// none leaves categoryId unchanged, but setCategory still shows the icon
						// for the current code.
						if (cn != null) {
							if (cn.equals(getResources().getString(R.string.category_traffic))) {
								categoryId = TRAFFIC_CLASS;
							} else if (cn.equals(getResources().getString(R.string.category_food))) {
								categoryId = FOOD_CLASS;
							} else if (cn.equals(getResources().getString(R.string.category_commadation))) {
								categoryId = COMMADATION_CLASS;
							} else if (cn.equals(getResources().getString(R.string.category_office))) {
								categoryId = OFFICE_CLASS;
							} else if (cn.equals(getResources().getString(R.string.category_other))) {
								categoryId = OTHER_CLASS;
							}

							setCategory();
						}
					}
				}
			}
			
			// Both are read before setExpenseDetai below, which uses them to replace the invoice
			// list.
			isEditInvoice = bundle.getBoolean("isEditInvoice", false);
			editInvoice = (ArrayList<String>) bundle.getSerializable("editInvoice");

			// An expense passed in is copied field by field into an ExpenseDetailEdit, so the same
			// setExpenseDetai path fills the form as for a server-loaded one.
			Expense unCommitExpense = (Expense) bundle.getSerializable("expense");
			if (unCommitExpense != null) {
				ExpenseDetailEdit editExpense = new ExpenseDetailEdit();
				editExpense.setCategoryId(unCommitExpense.getCategoryId());
				editExpense.setCommuneId(unCommitExpense.getCommuneId());
				editExpense.setProjectId(unCommitExpense.getProjectId());
				editExpense.setExpenseAmount(unCommitExpense.getExpenseAmount());
				editExpense.setExpenseCause(unCommitExpense.getExpenseCause());
				editExpense.setReceiverId(unCommitExpense.getReceiverId());

				ArrayList<Invoice> invoices = unCommitExpense.getInvoices();
				if (invoices != null && invoices.size() > 0) {
					// Four slots hold the image URLs. Unused slots stay null, and setExpenseDetai
					// skips null or empty entries.
					invoiceStrs = new String[4];
					for (int i = 0; i < invoices.size(); i++) {
						invoiceStrs[i] = invoices.get(i).getImageUrl();
					}
				}
				// invoiceStrs is still null here when the expense has no invoices, and
				// setExpenseDetai checks for that.
				editExpense.setInvoiceURLs(invoiceStrs);
				editExpense.setCacheId(unCommitExpense.getCacheId());
				setExpenseDetai(editExpense);
			}
		}

		// Both branches use the same submit label. Only the online branch shows the commune and
		// project spinners and starts fetching their data; offline shows the "no commune/project"
		// texts instead.
		if (HttpUtils.isNetworkConnected(this)) {
			submit.setText(R.string.label_submit);
			tvNoCommune.setVisibility(View.GONE);
			tvNoProject.setVisibility(View.GONE);
			flCommune.setVisibility(View.VISIBLE);
			flProject.setVisibility(View.VISIBLE);
			// For an existing expense, GetDetailEditTask loads the details first and then starts
			// GetCommuneExpMetaTask itself.
			if (expenseId == -1 || expenseId == 0) {
				new GetCommuneExpMetaTask().execute();
			} else {
				new GetDetailEditTask(expenseId).execute();
			}
		} else {
			submit.setText(R.string.label_submit);
			flCommune.setVisibility(View.GONE);
			flProject.setVisibility(View.GONE);
			tvNoCommune.setVisibility(View.VISIBLE);
			tvNoProject.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reached only for touches no child view consumed. Hides the soft keyboard when some view
	 * holds focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化页面组件
	 */
	private void initView() {
		spCommuneName = (Spinner) findViewById(R.id.sp_commune_name);
		// Returning false lets the spinner still open after the keyboard is closed.
		spCommuneName.setOnTouchListener(new OnTouchListener() {

			// 关闭键盘
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod();
				return false;
			}
		});
		// Selecting a commune fetches its receivers and swaps the project spinner's list for that
		// commune's projects.
		spCommuneName.setOnItemSelectedListener(new OnItemSelectedListener() {

			// 当用户选择公社时
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (communeAdapter != null) {
					ExpenseMetaInfo info = communeAdapter.getItem(position);
					currentCommuneId = info.getId();
					// Each selection starts a new fetch. currentMembers and suppliers keep the
					// data of whichever response is handled last.
					new GetReceiverTask(currentCommuneId).execute();
					
					ArrayList<Project> projects = info.getProjects();
					if (projectAdapter != null) {
						projectAdapter.upDateList(projects);
					} else {
						projectAdapter = new AddPayoutProjectAdapter(AddPayOutActivity.this, projects);
						spProject.setAdapter(projectAdapter);
					}
					if (projects != null && projects.size() > 0) {
						// The edited expense's commune keeps its stored project.
						spProject.setSelection(position == communeIndex ? projectIndex : 0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spProject = (Spinner) findViewById(R.id.sp_out_project);
		spProject.setFitsSystemWindows(false);
		spProject.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod();
				return false;
			}
		});
		
		spProject.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only positive ids are put on the payout at submit time.
				currentProjectId = ((Project) spProject.getSelectedItem()).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ivCategory = (ImageView) findViewById(R.id.iv_pay_put_category);
		etPayOut = (TextView) findViewById(R.id.et_pay_out);
		etPayOut.setOnClickListener(this);
		etNotes = (EditText) findViewById(R.id.et_note);
		etNotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the length check fails, the note is cut to its first 100 characters and the
				// cursor moves to the end.
				if (!StringUtils.isValidLength(AddPayOutActivity.this, s.toString(), R.string.label_note_length_cant_more_than_100, 4)) {
					String subNotes = etNotes.getText().toString().substring(0, 100);
					etNotes.setText(subNotes);
					etNotes.setSelection(subNotes.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tvPayOutTime = (TextView) findViewById(R.id.tv_pay_out_time);
		// The label starts at today, matching payoutTime's default of the current time.
		tvPayOutTime.setText(DateHelper.getCurrentDate());

		invoiceImageView = (ImageView) findViewById(R.id.iv_camera);
		invoiceImageView.setOnClickListener(this);
		volumeImageView = (ImageView) findViewById(R.id.iv_volume);
		volumeImageView.setOnClickListener(this);
		findViewById(R.id.rl_go_with_who).setOnClickListener(this);
		tvGoWithWho = (TextView) findViewById(R.id.tv_go_with_who);
		findViewById(R.id.rl_receiver).setOnClickListener(this);
		tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		findViewById(R.id.rl_time).setOnClickListener(this);
		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		flCommune = (FrameLayout) findViewById(R.id.fl_commune);
		tvNoCommune = (TextView) findViewById(R.id.tv_no_commune);
		flProject = (FrameLayout) findViewById(R.id.fl_project);
		tvNoProject = (TextView) findViewById(R.id.tv_no_project);
		llRoot = (LinearLayout) findViewById(R.id.ll_root);
		// A touch on the root hides the keyboard and the note's cursor. Returning false keeps
		// normal touch handling.
		llRoot.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				etNotes.setCursorVisible(false);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * 根据费用类型显示对应的类别图标
	 */
	private void setCategory() {
		// For a code outside the five cases, resId stays 0 and the icon is still made visible.
		int resId = 0;
		switch (categoryId) {
		case TRAFFIC_CLASS:
			resId = R.drawable.category_traffic_checked;
			break;
		case FOOD_CLASS:
			resId = R.drawable.category_food_checked;
			break;
		case COMMADATION_CLASS:
			resId = R.drawable.category_commadation_checked;
			break;
		case OFFICE_CLASS:
			resId = R.drawable.category_office_checked;
			break;
		case OTHER_CLASS:
			resId = R.drawable.category_qitaicon_checked;
			break;
		default:
			break;
		}

		ivCategory.setImageResource(resId);
		ivCategory.setVisibility(View.VISIBLE);
	}

	// 将ExpenseDetailEdit的内容显示到页面上
	public void setExpenseDetai(ExpenseDetailEdit expense) {
		// The category icon is shown only in edit mode. For a cached or passed-in new expense it
		// is hidden, though categoryId is still taken.
		categoryId = (int) expense.getCategoryId();
		if (isEdit) {
			setCategory();
		} else {
			ivCategory.setVisibility(View.GONE);
		}

		currentCommuneId = (int) expense.getCommuneId();
		currentProjectId = (int) expense.getProjectId();
		// BigDecimal keeps large amounts out of exponent form: 10000000.0 shows as "10000000.0"
		// rather than "1.0E7", and 12.5 stays "12.5".
		etPayOut.setText(BigDecimal.valueOf(expense.getExpenseAmount()).toPlainString());
		String expenseCause = expense.getExpenseCause();
		etNotes.setText(expenseCause);
		etNotes.setSelection(expenseCause.length());
		int userId = new UserService().getUserId();
		long currentReceiverId = expense.getReceiverId();
		// When the receiver is the current user, the label reads "myself". Otherwise the stored
		// receiver's name is shown, and the stored receiver is kept.
		if (userId == currentReceiverId) {
			tvReceiver.setText(R.string.label_myself);
			receiverId = userId;
		} else {
			tvReceiver.setText(expense.getReceiverName());
			receiverId = (int) currentReceiverId;
		}
		// Non-empty URLs are appended to the current list, and the last of them is shown as the
		// preview.
		if (expense.getInvoiceURLs() != null && expense.getInvoiceURLs().length > 0) {
			if (invoicePath == null) {
				invoicePath = new ArrayList<String>();
			}
			for (String invoice : expense.getInvoiceURLs()) {
				if (!TextUtils.isEmpty(invoice)) {
					invoicePath.add(invoice);
				}
			}

			invoiceImageView.setScaleType(ScaleType.CENTER_CROP);
			String path = invoicePath.get(invoicePath.size() - 1);
			if (!path.startsWith("http")) {
				path = "file://" + path;
			}
			ImageUtils.loadImage(invoiceImageView, path);
		}
		// save uses this id to find and replace the matching offline entry.
		expenseCacheId = expense.getCacheId();
		// A list passed in from invoice editing replaces whatever was just loaded. An empty or
		// null list shows the camera icon.
		if (isEditInvoice) {
			invoicePath.clear();
			invoicePath = editInvoice;
			if (invoicePath != null && invoicePath.size() > 0) {
				invoiceImageView.setScaleType(ScaleType.CENTER_CROP);
				String path = invoicePath.get(invoicePath.size() - 1);
				if (!path.startsWith("http")) {
					path = "file://" + path;
				}
				// If the preview fails to load, a default image is shown in its place.
				ImageUtils.loadImage(invoiceImageView, path, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						invoiceImageView.setScaleType(ScaleType.CENTER);
						invoiceImageView.setImageResource(R.drawable.default_avatar);
						super.onLoadingFailed(imageUri, view, failReason);
					}

				});
			} else {
				invoiceImageView.setScaleType(ScaleType.CENTER);
				invoiceImageView.setImageResource(R.drawable.camera);
			}
		}
	}

	/**
	 * Same keyboard hiding as onTouchEvent, used by the spinners' touch listeners.
	 */
	private void closeInputMethod() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initActionBar() {
		if (isEdit) {
			setActionBarTitle(getString(R.string.label_edit_payout));
		} else {
			setActionBarTitle(getString(R.string.label_new_pay_out));
		}

		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private Calendar calendar;
	private int sYear;
	private int sMonth;
	private int sDay;
	private LinearLayout llRoot;
	private String[] invoiceStrs;
	private ArrayList<String> invoicePath = new ArrayList<String>();
	private int expenseCacheId;
	private ArrayList<String> editInvoice;
	private boolean isEditInvoice;
	private int currentCommuneId;

	private void initDateTimePickerView() {
		calendar = Calendar.getInstance();
		// Both pickers start at the current date and time. Setting a date only stores it and opens
		// the time picker, so payoutTime changes only once a time is set.
		datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
				sYear = year;
				sMonth = monthOfYear;
				sDay = dayOfMonth;
				showTimePickerDialog();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
		timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				// The label shows hour and minute unpadded, so 9:05 displays as "9:5".
				StringBuffer sb = new StringBuffer();
				sb.append(String.format("%d年%02d月%02d日", sYear, sMonth + 1, sDay));
				sb.append("  ");
				sb.append(hourOfDay).append(":").append(minute);
				tvPayOutTime.setText(sb.toString());
				// Month index 2 becomes "03" and hour 9 becomes "09". Every part is padded, giving
				// a 12-digit year-month-day-hour-minute string that DateHelper.getSecond turns
				// into payoutTime.
				String dateString = String.valueOf(sYear) + String.format("%02d", sMonth + 1) + String.format("%02d", sDay) + String.format("%02d", hourOfDay) + String.format("%02d", minute);
				payoutTime = DateHelper.getSecond(dateString);
				// The Date and the two printouts below only log the result; nothing reads them.
				Date date = new Date(payoutTime * 1000);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				System.out.println("format timePicker dateString ======" + dateString);
				System.out.println("format timePicker======" + format.format(date));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
	}

	/**
	 * Limits selectable years to the range given. A tap on a day closes the date picker, which
	 * then fires onDateSet.
	 */
	private void showDatePickerDialog() {
		datePickerDialog.setVibrate(true);
		datePickerDialog.setYearRange(1985, 2028);
		datePickerDialog.setCloseOnSingleTapDay(true);
		datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
	}

	private void showTimePickerDialog() {
		timePickerDialog.setVibrate(true);
		timePickerDialog.setCloseOnSingleTapMinute(false);
		timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}

	private Uri takePhotoUri;
	private int currentProjectId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 费用
		case R.id.et_pay_out:
			// The amount screen gets the current amount and category and answers with result code
			// 17, handled in onActivityResult.
			Intent intentMoney = new Intent();
			intentMoney.setClass(AddPayOutActivity.this, AddPayOutMoneyActivity.class);
			intentMoney.putExtra("amount", etPayOut.getText().toString());
			intentMoney.putExtra("categoryId", categoryId);
			startActivityForResult(intentMoney, 17);
			break;
		// 发票
		case R.id.iv_camera:
			// With no invoices a tap offers gallery or camera. Otherwise the current list opens in
			// the invoice editor.
			if (invoicePath == null || invoicePath.size() == 0) {
				takePhotos();
			} else {
				Intent intentEditInvoice = new Intent();
				intentEditInvoice.setClass(AddPayOutActivity.this, EditInvoiceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("invoices", invoicePath);
				intentEditInvoice.putExtras(bundle);
				startActivityForResult(intentEditInvoice, 15);
			}
			break;
		// 语音
		case R.id.iv_volume:
			Intent intentRecording = new Intent(this, RecordingActivity.class);
			startActivityForResult(intentRecording, 25);
			break;
		// 时间
		case R.id.rl_time:
			showDatePickerDialog();
			break;
		// 费用接受人
		case R.id.rl_receiver:
			// Does nothing until GetReceiverTask has loaded at least one member or supplier.
			if (currentMembers != null && currentMembers.size() > 0) {
				Intent intent = new Intent(this, ReceiverActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("members", currentMembers);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			break;
		// 提交信息
		case R.id.btn_submit:
			// Ignores a second tap that comes too soon, so the payout isn't submitted twice.
			if (com.renredex.cxbx.helper.DateHelper.isFastDoubleClick()) {
				Log.e("AA", "too fast btn_submit payout****************");
				return;
			}
			// 判断费用是否为空
			amount = etPayOut.getText().toString();
			if (TextUtils.isEmpty(amount)) {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_payout_money_is_empty);
				return;
			}

			// An amount of "0" or "0.00" is rejected.
			if (Float.valueOf(amount).floatValue() == 0f) {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_payout_money_is_zero);
				return;
			}

			// 判断备注是否为空
			comment = etNotes.getText().toString();
			if (TextUtils.isEmpty(comment)) {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_comment_is_empty);
				return;
			}

			final AddPayout payout = new AddPayout();
			// Set only for a server-loaded expense, so the server updates that record.
			if (expenseDetailEdit != null) {
				payout.setId((int) expenseDetailEdit.getId());
			}
			payout.setExpenseAmount(amount);
			payout.setExpenseCause(comment);
			// Ids of 0 or below are left off the payout.
			if (currentCommuneId > 0) {
				payout.setCommuneId(currentCommuneId);
			}
			if (currentProjectId > 0) {
				payout.setProjectId(currentProjectId);
			}
			payout.setAddress(address);
			payout.setReceiverId(receiverId);
			payout.setReceiverType(receiverType);
			payout.setCategoryId(categoryId);
			payout.setExpenseTime(payoutTime);
			// The connection is checked only after the payout is built. Without a network, the
			// payout goes to the offline cache and is sent when the network is back.
			if (!HttpUtils.isNetworkConnected(this)) {
				save(payout);
				return;
			}
			
			submit(payout);
			break;
		}
	}

	// 提交时使用的发票文件名
	private ArrayList<String> invoiceName = new ArrayList<String>();

	/**
	 * Turns every invoice into a stored file name and then submits. Each invoice, whether remote,
	 * uploaded or failed, posts one Handler message, and the message carrying the invoice count
	 * triggers the AddPayOutTask.
	 */
	private void submit(final AddPayout payout) {
		int invoiceSize = invoicePath.size();

		if (invoiceSize > 0) {
			showPreProgressDialog(R.string.toast_uploading);
			final UploadUtils uploadUtils = new UploadUtils();
			invoiceName.clear();
			uploadCount = 1;
			for (int i = 0; i < invoiceSize; i++) {
				Log.i("<gbb>", "-------path" + i + "=" + invoicePath.get(i));
				// A fresh GUID without dashes names each upload, so repeated submits never reuse a
				// name.
				String guid = UUID.randomUUID().toString().replace("-", "");
				String tempName = guid + ".jpg";
				final String fileName = "cxbx/expense/" + tempName;
				String imgPath = invoicePath.get(i);
				// 已在服务器上的图片直接取其文件名
				if (imgPath.startsWith("http:")) {
					// Keeps the path from "cxbx" on: ".../cxbx/expense/ab.jpg" gives
					// "cxbx/expense/ab.jpg", the same form new uploads use.
					String name = imgPath.substring(imgPath.indexOf("cxbx"));
					invoiceName.add(name);
					final Message msg = Message.obtain();
					msg.obj = payout;
					// The message is posted at once, since nothing needs uploading.
					msg.what = uploadCount++;
					handler.sendMessage(msg);
				} else {
					invoiceName.add(fileName);
					// BitmapUtil writes the image under the new name in the app's image folder,
					// and that copy is what is uploaded.
					String newPath = Constants.SdCard.getImageDir() + File.separator + tempName;
					BitmapUtil.saveBitmap2Sdcard(imgPath, newPath);
					uploadUtils.uploadImage(this, newPath, fileName);
					uploadUtils.setCallback(new Callback() {

						@Override
						public void onSuccess(String imgUrl) {
							final Message msg = Message.obtain();
							msg.obj = payout;
							msg.what = uploadCount++;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailed(String imgUrl) {
							// The failed image's name is dropped, so the payout lists only images
							// that reached the server. The message below is still sent, so the
							// count can complete.
							for (int i = 0; i < invoiceName.size(); i++) {
								if (invoiceName.get(i).contains(fileName)) {
									invoiceName.remove(i);
									break;
								}
							}
							
							final Message msg = Message.obtain();
							msg.obj = payout;
							msg.what = uploadCount++;
							handler.sendMessage(msg);
						}

					});
				}

			}
		} else {
			// With no invoices the payout is saved at once, without progress or Handler messages.
			payout.setInvoiceURLs(invoiceName);
			new AddPayOutTask(payout).execute();
		}

	}

	/**
	 * Stores the payout in the offline cache, a JSON list of AddPayout under "offline_cache" in
	 * shared preferences. It then clears the invoice lists, returns result 9 with isOffLine set,
	 * and closes.
	 */
	private void save(AddPayout payout) {
		payout.setCreateUserId(new UserService().getUserId());
		payout.setUpload(false);
		// Offline entries keep the invoices' local paths, as nothing is uploaded here.
		payout.setInvoiceURLs(invoicePath);
		// For a cached entry being edited, the old entry with the same cache id is removed, and
		// its id carries over to the new one.
		if (isOffline) {
			String savedCache = SharePrefUtil.getString(AddPayOutActivity.this, "offline_cache", "");
			if (!TextUtils.isEmpty(savedCache)) {
				if (payouts != null && payouts.size() > 0) {
					payouts.clear();
				}
				payouts = (ArrayList<AddPayout>) JsonHelper.convertList(savedCache, AddPayout.class);
				if (payouts != null && payouts.size() > 0) {
					for (int i = 0; i < payouts.size(); i++) {
						int currentCacheId = payouts.get(i).getCacheId();
						if (expenseCacheId == currentCacheId) {
							payout.setCacheId(currentCacheId);
							payouts.remove(i);
							break;
						}
					}
				}
			}
		} else {
			Random rand = new Random();
			// New entries get a random cache id from 0 to 999,999,999.
			int cacheId = rand.nextInt(1000000000);
			payout.setCacheId(cacheId);

			String savedCache = SharePrefUtil.getString(AddPayOutActivity.this, "offline_cache", "");
			if (!TextUtils.isEmpty(savedCache)) {
				if (payouts != null && payouts.size() > 0) {
					payouts.clear();
				}
				payouts = (ArrayList<AddPayout>) JsonHelper.convertList(savedCache, AddPayout.class);
			} else {
				payouts = new ArrayList<AddPayout>();
			}
		}
		// payouts is null here when offline mode finds no saved cache, or when the list fails to
		// convert; the payout then starts a new list.
		if (payouts == null) {
			payouts = new ArrayList<AddPayout>();
		}
		payouts.add(payout);

		// The whole list is written back, replacing the stored JSON.
		String jsonCache = JsonHelper.tojson(payouts);
		SharePrefUtil.saveString(AddPayOutActivity.this, "offline_cache", jsonCache);
		
		// The lists are cleared only after the cache JSON has been written.
		if (invoicePath != null && invoicePath.size() > 0) {
			invoicePath.clear();
		}

		if (invoiceName != null && invoiceName.size() > 0) {
			invoiceName.clear();
		}

		Intent intent = new Intent();
		intent.putExtra("isOffLine", true);
		setResult(9, intent);
		finish();
	}

	// 所有发票处理完成后提交报销
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgTag = msg.what;
			// Fires once every invoice has reported back: each invoice sends one message, and
			// message numbers count up from 1, so the last one equals the invoice count. Example:
			// 3 invoices send what = 1, 2 and 3, and only the message with 3 submits. Each submit
			// counts from 1 again.
			if (msgTag == invoicePath.size()) {
				dismissPreProgressDialog();
				AddPayout payout = (AddPayout) msg.obj;
				// After failed uploads invoiceName can hold fewer names than invoicePath has
				// entries.
				payout.setInvoiceURLs(invoiceName);
				new AddPayOutTask(payout).execute();
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only when the screen was opened from invoice editing is result code 9 set on going back.
		if (isEditInvoice) {
			setResult(9);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first switch keys on the result code: the receiver, companions, invoice and amount
		// screens are matched by the code they return (2, 3, 15, 17).
		switch (resultCode) {
		case RESULT_CANCELED:
			// Cancelling the invoice editor drops every invoice and shows the camera icon again.
			if (15 == requestCode) {
				if (invoicePath != null) {
					invoicePath.clear();
				}
				invoiceImageView.setScaleType(ScaleType.CENTER);
				invoiceImageView.setImageResource(R.drawable.camera);
			}
			break;
		case 2:
			if (data != null) {
				Member member = (Member) data.getSerializableExtra("receiver");
				if (member != null) {
					long memberId = member.getId();
					
					int userId = new UserService().getUserId();
					if (memberId == userId) {
						tvReceiver.setText(R.string.label_myself);
					} else {
						tvReceiver.setText(member.getCommentName());
					}
					receiverType = 0;
					// Suppliers were added to currentMembers as members, so a pick matching a
					// supplier on both id and comment name is sent with receiver type 1.
					if (suppliers != null && suppliers.size() > 0) {
						for (Supplier spp : suppliers) {
							if (spp.getId() == member.getId() && spp.getCommentName().equals(member.getCommentName())) {
								receiverType = 1;
							}
						}
					}
					receiverId = (int) memberId;
				}
			}
			break;
		case 3:
			// Shows the companions text returned under result code 3.
			tvGoWithWho.setText(data.getStringExtra("associatePeoples"));
			break;
		case 15:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The editor's list replaces the current one, and its last entry is shown. An
					// empty or missing list brings back the camera icon.
					invoicePath = bundle.getStringArrayList("invoices");
					if (invoicePath != null && invoicePath.size() > 0) {
						invoiceImageView.setScaleType(ScaleType.CENTER_CROP);
						String path = invoicePath.get(invoicePath.size() - 1);
						if (!path.startsWith("http")) {
							path = "file://" + path;
						}
						ImageUtils.loadImage(invoiceImageView, path);
					} else {
						invoiceImageView.setScaleType(ScaleType.CENTER);
						invoiceImageView.setImageResource(R.drawable.camera);
					}
				} else {
					invoiceImageView.setScaleType(ScaleType.CENTER);
					invoiceImageView.setImageResource(R.drawable.camera);
				}
			} else {
				invoiceImageView.setScaleType(ScaleType.CENTER);
				invoiceImageView.setImageResource(R.drawable.camera);
			}
			break;
		case 17:
			// 费用
			if (data != null) {
				// The amount comes back as text together with the chosen category, defaulting to
				// the "other" category.
				String money = data.getStringExtra("amount");
				etPayOut.setText(money);
				categoryId = data.getIntExtra("categoryId", OTHER_CLASS);
				setCategory();
			}
			break;

		}
		// The second switch keys on the request code, for the camera, voice and gallery screens.
		switch (requestCode) {
		case 5:
			if (resultCode == RESULT_OK && takePhotoUri != null) {
				// The camera wrote to the file URI set in takePhoto, so its path is read from
				// takePhotoUri rather than from data.
				String path = takePhotoUri.getPath();
				ImageUtils.updateGrally(AddPayOutActivity.this, takePhotoUri);
				saveImage(path);
			}
			break;
		// 语音理解
		case 25:
			if (resultCode == RESULT_OK) {
				// Only the voice text is appended here. Amount and category are taken from voice
				// data only in initData.
				String resultString = data.getStringExtra("resultString");
				if (resultString != null) {
					UnderstanderModel uModle = JsonHelper.convert(resultString, UnderstanderModel.class);
					if (uModle != null) {
						String text = etNotes.getText().toString() + uModle.getText();
						etNotes.setText(text);
						etNotes.setSelection(etNotes.length());
					}
				}
			}
			break;
		case 100:
			if (resultCode == RESULT_OK && data != null) {
				// The gallery's selection replaces the invoice list through saveImage.
				ArrayList<String> path = data.getStringArrayListExtra("invoices");
				saveImage(path);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null or empty selection keeps the current invoices. Otherwise the list is replaced and its
	 * first entry is shown.
	 */
	private void saveImage(ArrayList<String> path) {
		if (path != null && path.size() > 0) {
			invoicePath = path;
			invoiceImageView.setScaleType(ScaleType.CENTER_CROP);
			String path1 = invoicePath.get(0);
			if (!path1.startsWith("http")) {
				path1 = "file://" + path1;
			}
			ImageUtils.loadImage(invoiceImageView, path1);
		}
	}

	/**
	 * A photo replaces all earlier invoices, and only when its file exists.
	 */
	private void saveImage(String path) {
		System.out.println(path);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (invoicePath == null) {
					invoicePath = new ArrayList<String>();
				} else {
					invoicePath.clear();
				}
				invoicePath.add(path);
				invoiceImageView.setScaleType(ScaleType.CENTER_CROP);
				ImageUtils.loadImage(invoiceImageView, "file://" + path);
			}
		}
	}

	/**
	 * Offers one dialog with the platform date and time pickers, set to today and the current
	 * hour. Confirming writes the label and payoutTime and closes the dialog.
	 */
	private void chooseDateAndTime() {
		Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.layout_data_and_time_picker, null);
		builder.setView(view);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));

		timePicker.setCurrentMinute(12);
		builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				sb.append(String.format("%d年%02d月%02d日", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				sb.append("  ");

				sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
				tvPayOutTime.setText(sb.toString());
				String dateString = String.valueOf(datePicker.getYear()) + String.valueOf((datePicker.getMonth() + 1)) + datePicker.getDayOfMonth() + timePicker.getCurrentHour() + timePicker.getCurrentMinute();
				payoutTime = DateHelper.getSecond(dateString);
				dialog.cancel();
			}
		}).setNegativeButton(R.string.label_cancel, null);

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Action sheet with two choices: the gallery picker (request 100) or the camera (request 5).
	 */
	private void takePhotos() {
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.label_choose_from_the_gallery), SheetItemColor.Black, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				openGallery();
			}
		}).addSheetItem(getString(R.string.label_take_photo), SheetItemColor.Black, new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				takePhoto();
			}
		}).show();
	}

	protected void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件
		takePhotoUri = Uri.fromFile(new File(Constants.SdCard.getImageDir(), com.renredex.cxbx.helper.DateHelper.getStringDate2() + ".jpg"));
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
		startActivityForResult(intent, 5);
	}

	private void openGallery() {
		Intent intentImage = new Intent(this, ChoiceInvoiceGroupActivity.class);
		// Passes the current invoices so the picker can start with them chosen.
		for (String path : invoicePath) {
			Log.i("gbb", "------------------invoicePath=" + path);
		}
		intentImage.putStringArrayListExtra("invoiceslist.choice", invoicePath);
		startActivityForResult(intentImage, 100);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void showBaseInfo(List<ExpenseMetaInfo> baseInfos) {
		communeAdapter = new AddPayoutCategoryAdapter(this, baseInfos);
		spCommuneName.setAdapter(communeAdapter);
		if (!isEdit) {
			recentCommuneIndex = 0;
			// The loop doesn't break, so if several entries match, the last one wins. With no
			// match the prompt entry at 0 is selected.
			for (int k = 0; k < baseInfos.size(); k++) {
				if (ChengXieApp.userInfo.getLastCommuneId() == baseInfos.get(k).getId()) {
					recentCommuneIndex = k;
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					spCommuneName.setSelection(recentCommuneIndex, true);
				}
			});
		}
		// For a loaded expense, the stored commune's position is saved in communeIndex, which the
		// commune listener uses to select the stored project.
		if (expenseDetailEdit != null && 0L != expenseDetailEdit.getCommuneId()) {
			for (int i = 0; i < baseInfos.size(); i++) {
				if (expenseDetailEdit.getCommuneId() == baseInfos.get(i).getId()) {
					spCommuneName.setSelection(i);
					communeIndex = i;
					break;
				}
			}
		}
		// For a new expense communeIndex is 0, so the prompt commune's list is shown until the
		// commune listener swaps it.
		ArrayList<Project> projects = baseInfos.get(communeIndex).getProjects();
		projectAdapter = new AddPayoutProjectAdapter(this, projects);
		spProject.setAdapter(projectAdapter);

		// The stored project is found by name, not id. With no match projectIndex stays 0, the
		// prompt entry.
		projectIndex = 0;
		if (expenseDetailEdit != null) {
			if (!TextUtils.isEmpty(expenseDetailEdit.getProjectName())) {
				for (int i = 0; i < projects.size(); i++) {
					if (expenseDetailEdit.getProjectName().equals(projects.get(i).getName())) {
						spProject.setSelection(i);
						projectIndex = i;
						break;
					}
				}
			}
		}
		spProject.setSelection(projectIndex);
	}

	private int recentCommuneIndex = 0;

	private int communeIndex = 0;

	private int projectIndex = 0;

	/**
	 * Remembers the commune used for a successful submit, so showBaseInfo preselects it next time.
	 * A database error is printed and otherwise ignored.
	 */
	private void saveLastCommune(int id) {
		ChengXieApp.userInfo.setLastCommuneId(id);
		try {
			ChengXieApp.dbUtils.saveOrUpdate(ChengXieApp.userInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<Member> currentMembers;
	private ArrayList<Supplier> suppliers;

	/**
	 * Loads the members and suppliers of one commune for the receiver screen.
	 */
	private class GetReceiverTask extends AsyncTask<Void, Void, ApiListResponse<Receiver>> {
		private long communeId;
		private UserService mUserService;

		public GetReceiverTask(long communeId) {
			this.communeId = communeId;
		}

		@Override
		protected ApiListResponse<Receiver> doInBackground(Void... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.getReceivers(communeId);
		}

		@Override
		protected void onPostExecute(ApiListResponse<Receiver> response) {
			if (response != null) {
				if (response.getResult() != null && "200".equals(response.getCode())) {
					// Only the first result entry is read.
					currentMembers = response.getResult().get(0).getMembers();
					suppliers = response.getResult().get(0).getSuppliers();
					// Each supplier is added as a Member with an empty icon, so the receiver
					// screen lists members and suppliers together.
					for (Supplier sp : response.getResult().get(0).getSuppliers()) {
						Member mm = new Member();
						mm.setIcon("");
						mm.setCommentName(sp.getCommentName());
						mm.setId(sp.getId());
						currentMembers.add(mm);
					}
				} else if ("401".equals(response.getCode())) {
					// A 401 refreshes the token and then retries with a new task, since an
					// AsyncTask instance runs only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(AddPayOutActivity.this, new GetReceiverTask(communeId)), AddPayOutActivity.this).execute();
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	/**
	 * Saves the payout on the server. A 200 with a result closes the screen; a 401 retries after a
	 * token refresh; a null response shows a server-error toast.
	 */
	private class AddPayOutTask extends AsyncTask<Void, Void, ApiResponse<String>> {
		private AddPayout payout;

		public AddPayOutTask(AddPayout payout) {
			this.payout = payout;
		}

		@Override
		protected void onPreExecute() {
			showPreProgressDialog(R.string.label_submit_info_ing);
		}

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			if(mExpService == null) {
				mExpService = new ExpenseService();
			}
			return mExpService.saveExpenseInfo(payout);
		}

		@Override
		protected void onPostExecute(ApiResponse<String> response) {
			dismissPreProgressDialog();
			if (response != null) {
				if (response.getResult() != null && "200".equals(response.getCode())) {
					invoicePath.clear();
					// Result 15 when the screen was opened from invoice editing, 9 otherwise.
					if (isEditInvoice) {
						setResult(15);
					} else {
						setResult(9);
					}
					saveLastCommune(payout.getCommuneId());
					finish();
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(AddPayOutActivity.this, new AddPayOutTask(payout)), AddPayOutActivity.this).execute();
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	/**
	 * Fetches communes and their projects. It puts a prompt entry first in the commune list and
	 * first in every project list, including the prompt commune's new empty one, so index 0 always
	 * prompts for a choice.
	 */
	private class GetCommuneExpMetaTask extends AsyncTask<Void, Void, ApiListResponse<ExpenseMetaInfo>> {

		@Override
		protected ApiListResponse<ExpenseMetaInfo> doInBackground(Void... params) {
			if (mExpService == null) {
				mExpService = new ExpenseService();
			}
			return mExpService.getExpenseMetaInfo(1, 1);
		}

		@Override
		protected void onPostExecute(ApiListResponse<ExpenseMetaInfo> response) {
			ArrayList<Project> projects;
			if (response != null) {
				if (response.getResult() != null && "200".equals(response.getCode())) {
					List<ExpenseMetaInfo> baseInfos = response.getResult();
					if (baseInfos == null) {
						baseInfos = new ArrayList<ExpenseMetaInfo>();
					}
					ExpenseMetaInfo expenseMetaInfo = new ExpenseMetaInfo();
					expenseMetaInfo.setName(getString(R.string.label_select_commune));
					baseInfos.add(0, expenseMetaInfo);
					for (ExpenseMetaInfo metaInfo : baseInfos) {
						projects = metaInfo.getProjects();
						if (projects == null) {
							projects = new ArrayList<Project>();
							metaInfo.setProjects(projects);
						}
						Project project = new Project();
						project.setName(getString(R.string.label_select_project));
						project.setStatus(0);
						projects.add(0, project);
					}
					showBaseInfo(baseInfos);
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(AddPayOutActivity.this, new GetCommuneExpMetaTask()), AddPayOutActivity.this).execute();
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}

	}

	/**
	 * Loads a stored expense and fills the form before the commune list is fetched.
	 */
	private class GetDetailEditTask extends AsyncTask<Void, Void, ApiResponse<ExpenseDetailEdit>> {
		private long expenseId;

		public GetDetailEditTask(long expenseId) {
			this.expenseId = expenseId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showPreProgressDialog(R.string.label_page_loading);
		}

		@Override
		protected ApiResponse<ExpenseDetailEdit> doInBackground(Void... params) {
			return new ExpenseService().getExpenseDetailEditInfo(expenseId);
		}

		@Override
		protected void onPostExecute(ApiResponse<ExpenseDetailEdit> response) {
			super.onPostExecute(response);
			if (response != null && response.getResult() != null && "200".equals(response.getCode())) {
				expenseDetailEdit = response.getResult();
				setExpenseDetai(expenseDetailEdit);
			} else if (response != null && "401".equals(response.getCode())) {
				new RefreshTokenTask(new OnTokenTimeOutListener(AddPayOutActivity.this, new GetDetailEditTask(expenseId)), AddPayOutActivity.this).execute();
			}
			// The commune fetch starts even after a failed load, so the spinners still fill.
			// expenseDetailEdit is already set on success, so showBaseInfo can find the stored
			// commune.
			new GetCommuneExpMetaTask().execute();
			dismissPreProgressDialog();
		}

	}

	/**
	 * Keeps only the first callback: it stops the client whether the result holds a location or
	 * not.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			isStartLoc = true;
			if (location == null) {
				mClient.stop();
				ToastUtils.showLong(AddPayOutActivity.this, R.string.label_lication_isnull);
				return;
			} else {
				// Longitude comes first, joined to latitude by a comma.
				address = location.getLongitude() + "," + location.getLatitude();
				mClient.stop();
			}
		}

	}
}
