/*
 * Base screen that replaces the platform action bar with a custom title bar that subclasses drive.
 * onCreate registers the activity with ScreenManager, inflates the title bar layout, wires its
 * back, left, right and image buttons, and installs it as the action bar's custom view. The
 * setters all work on those views, so they are usable only after super.onCreate has run. Clicks
 * other than back go to optional listeners registered by subclasses. One lazily created progress
 * dialog is shared by the show and dismiss calls, and touches no view takes hide the soft
 * keyboard.
 */
package com.renredex.cxbx.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviro.mobile.core.ScreenManager;
import com.umeng.analytics.MobclickAgent;
import com.renredex.cxbx.R;

/**
 * 自定义Activity, 定制Activity的ActionBar <br/>
 * 本Activity中仅实现了ActionBar接口控制方法的代码, 具体Activity的实现需要 <br/>
 * 继承此Activity, 并且实现OnLeftBtnClickListener, <br/>
 * OnRightImgBtnClickListener 和 OnRightBtnClickListener 接口所声明的方法
 * 
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Root of the inflated title bar. It becomes the action bar's custom view and holds the title
	 * and every button below.
	 */
	private View rootView;

	private TextView mTitleName;

	private ImageButton mBackIcon;
	private ImageButton ib_more;
	private Button btn_right;
	private Button btn_left;
	
	private RelativeLayout rl_titlebar;
	
	/**
	 * Created by the first showPreProgressDialog call and reused afterwards.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Assigned before initRootView because inflation uses it as the context.
	 */
	private FragmentActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().addActivity(this);
		mActivity = this;
		initRootView();
		// Must follow initRootView, which creates the rootView installed here.
		initCustomActionBar();
	}

	/**
	 * 初始化ActionBar中左/右功能键和中间文字显示的部分UI
	 */
	private void initRootView() {
		rootView = View.inflate(mActivity, R.layout.layout_titlebar, null);
		mTitleName = (TextView) rootView.findViewById(R.id.tv_titlebar);
		rl_titlebar=(RelativeLayout) rootView.findViewById(R.id.rl_root_titlebar);
		mBackIcon = (ImageButton) rootView.findViewById(R.id.ib_back);
		// Back calls goBack, which calls onBackPressed, so subclasses change its effect by
		// overriding onBackPressed.
		mBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		ib_more = (ImageButton) rootView.findViewById(R.id.ib_more);
		ib_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners are read at click time, so they can be registered after onCreate. With
				// none registered the click does nothing.
				if (mOnRightImgBtnClickListener != null) {
					mOnRightImgBtnClickListener.onRightImgBtnClick(v);
				}
			}
		});

		btn_right = (Button) rootView.findViewById(R.id.btn_right1);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnRightBtnClickListener != null) {
					mOnRightBtnClickListener.onRightBtnClick();
				}
			}
		});
		
		btn_left = (Button) rootView.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onLeftBtnClickListener != null) {
					onLeftBtnClickListener.onLeftBtnClick();
				}
			}
		});
	}

	/**
	 * 将ActionBar替换为自定义的ActionBar
	 */
	private void initCustomActionBar() {
		// Requires a theme with a platform action bar, since the result of getActionBar() is used
		// directly. The custom view fills the bar, and home, title and logo display are turned off
		// so only it shows.
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(rootView, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
	}

	/**
	 * 左键返回按钮事件处理接口
	 * 
	 */
	public interface OnLeftBtnClickListener {
		public void onLeftBtnClick();
	}

	private OnLeftBtnClickListener onLeftBtnClickListener;

	/**
	 * 右键更多按钮事件处理接口
	 * 
	 */
	public interface OnRightImgBtnClickListener {
		public void onRightImgBtnClick(View v);
	}

	private OnRightImgBtnClickListener mOnRightImgBtnClickListener;

	/**
	 * 右键完成按钮事件处理接口
	 * 
	 */
	public interface OnRightBtnClickListener {
		public void onRightBtnClick();
	}

	private OnRightBtnClickListener mOnRightBtnClickListener;

	/**
	 * Reached only for touches that no view consumed. With a focused view it hides the keyboard,
	 * returns the result of that request and skips the superclass handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag;

		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			flag = mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		} else {
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	/**
	 * onBackPressed()的包装方法
	 */
	public void goBack() {
		onBackPressed();
	}

	public void setOnLeftBtnClickListener(
			OnLeftBtnClickListener onLeftBtnClickListener) {
		this.onLeftBtnClickListener = onLeftBtnClickListener;
	}

	public void setOnRightBtnClickListener(
			OnRightBtnClickListener mOnRightBtnClickListener) {
		this.mOnRightBtnClickListener = mOnRightBtnClickListener;
	}

	public void setOnRightImgBtnClickListener(
			OnRightImgBtnClickListener mOnRightImgBtnClickListener) {
		this.mOnRightImgBtnClickListener = mOnRightImgBtnClickListener;
	}

	public void hideActionBar() {
		getActionBar().hide();
	}

	public void showActionBar() {
		getActionBar().show();
	}

	/**
	 * 设置左部图标[ < ]的显示与隐藏
	 * 
	 * @param canGoBack
	 *            true显示 false 隐藏
	 */
	public void setActionBarBackable(boolean canGoBack) {
		// GONE rather than INVISIBLE, so the hidden icon gives up its space in the title bar.
		if (canGoBack) {
			mBackIcon.setVisibility(View.VISIBLE);
		} else {
			mBackIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左部图标的ICON
	 * 
	 * @param titleIcon
	 *            资源id
	 */
	public void setActionBarBackIcon(int titleIcon) {
		mBackIcon.setImageResource(titleIcon);
		// Asks the platform to rebuild the options menu after the change.
		invalidateOptionsMenu();
	}

	public void setActionBarTitle(String titleName) {
		mTitleName.setText(titleName);
		invalidateOptionsMenu();
	}

	public void setActionBarTitleVisible(boolean visible) {
		if (visible) {
			mTitleName.setVisibility(View.VISIBLE);
		} else {
			mTitleName.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右部文字的显示文本值
	 * 
	 * @param textContent
	 *            字符串, 为空则显示为空字符串
	 */
	public void setActionBarRightBtnText(String textContent) {
		btn_right.setText(textContent);
	}

	/**
	 * 设置右部文字图标的显示和隐藏
	 * 
	 * @param visible
	 *            true:显示 false:隐藏
	 */
	public void setActionBarRightBtnVisible(boolean visible) {
		if (visible) {
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右部图标显示图片资源id
	 * 
	 * @param imageIcon
	 *            资源id
	 */
	public void setActionBarRightImageBtn(int imageIcon) {
		ib_more.setImageResource(imageIcon);
		invalidateOptionsMenu();
	}

	/**
	 * 设置右部图标的显示与隐藏
	 * 
	 * @param visible
	 *            true:显示 false:隐藏
	 */
	public void setActionBarRightImageBtnVisible(boolean visible) {
		if (visible) {
			ib_more.setVisibility(View.VISIBLE);
		} else {
			ib_more.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置左部部文字的显示文本值
	 * 
	 * @param textContent
	 *            字符串, 为空则显示为空字符串
	 */
	public void setActionBarLeftBtnText(String textContent) {
		btn_left.setText(textContent);
	}

	/**
	 * 设置左部文字图标的显示和隐藏
	 * 
	 * @param visible
	 *            true:显示 false:隐藏
	 */
	public void setActionBarLeftBtnVisible(boolean visible) {
		if (visible) {
			btn_left.setVisibility(View.VISIBLE);
		} else {
			btn_left.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置标题栏背景颜色
	 * @param color
	 */
	public void setActionBarBackgroundColor(int color) {
		rl_titlebar.setBackgroundColor(color);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void showPreProgressDialog(String message) {
		// The first call creates the dialog with no title, not indeterminate and cancelable by the
		// user. Later calls reuse it, replace the message and show it again.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, message, false,
					true);
		} else {
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}
	
	/**
	 * Same as the String overload, with the message loaded from a string resource.
	 */
	protected void showPreProgressDialog(int resouseId) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(resouseId), false,
					true);
		} else {
			mProgressDialog.setMessage(getString(resouseId));
			mProgressDialog.show();
		}
	}

	protected void dismissPreProgressDialog() {
		// Does nothing if no dialog was ever created. The instance is kept for reuse.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
