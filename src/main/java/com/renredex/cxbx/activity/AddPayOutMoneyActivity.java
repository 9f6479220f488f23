/*
 * Keypad screen for entering a payout amount and picking one of five categories. Both go back to
 * the caller with result code 17, as the "amount" string and "categoryId" int extras. money holds
 * the operand on screen, and list holds [total, "+" or "-"] once an operator has been pressed.
 * isFrist marks a prefilled amount that the first digit replaces, and isPress marks that an
 * operator was just pressed, so the next digit starts a new operand. Each key updates this state,
 * then the shared tail of onClick trims to two decimals and redraws.
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torviro.mobile.helper.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.renredex.cxbx.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends Activity rather than BaseActivity, so its title bar views are looked up in its own
 * content layout.
 */
public class AddPayOutMoneyActivity extends Activity implements View.OnClickListener {
	private TextView tvPayOut;
	private RadioGroup rgCategory;
	private StringBuffer money = new StringBuffer("");
	List<String> list = new ArrayList<String>();
	/**
	 * Final format for the returned amount; it uses the default locale's symbols.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * Running totals use US symbols so that the dot separator can be read back by
	 * Double.parseDouble. For example, 5 + 3 gives "8.0" and 2.5 + 1.25 gives "3.75".
	 */
	private DecimalFormat total = new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Category code: 1001 traffic, 1002 food, 1003 accommodation, 1004 office and communication,
	 * 1005 other.
	 */
	private int categoryId = 1001;

	private boolean isFrist = false;
	private boolean isPress = false;

	/**
	 * 初始化 ActionBar
	 */
	private void initActionBar() {
		ImageButton back = (ImageButton) findViewById(R.id.ib_back);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_titlebar))
				.setText(R.string.label_new_pay_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_out_money);
		initActionBar();
		initView();
	}

	private void initView() {
		tvPayOut = (TextView) findViewById(R.id.tv_add_payout_money);
		String payout = getIntent().getStringExtra("amount");
		if (!TextUtils.isEmpty(payout)) {
			tvPayOut.setText(payout);
			money.append(payout);
			isFrist = true;
		}
		// A missing extra defaults to 1001. A code outside 1001..1005 leaves every radio button
		// unchecked while categoryId keeps that code.
		categoryId = getIntent().getIntExtra("categoryId", 1001);
		rgCategory = (RadioGroup) findViewById(R.id.rg_add_payout_category);
		switch(categoryId) {
		case 1001:
			((RadioButton) findViewById(R.id.radioButton_traffic)).setChecked(true);
			break;
		case 1002:
			((RadioButton) findViewById(R.id.radioButton_food)).setChecked(true);
			break;
		case 1003:
			((RadioButton) findViewById(R.id.radioButton_commadation)).setChecked(true);
			break;
		case 1004:
			((RadioButton) findViewById(R.id.radioButton_office)).setChecked(true);
			break;
		case 1005:
			((RadioButton) findViewById(R.id.radioButton_other)).setChecked(true);
			break;
		}
		
		rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 交通
				case R.id.radioButton_traffic:
					categoryId = 1001;
					break;
				// 饮食
				case R.id.radioButton_food:
					categoryId = 1002;
					break;
				// 住宿 
				case R.id.radioButton_commadation:
					categoryId = 1003;
					break;
				// 办公通信
				case R.id.radioButton_office:
					categoryId = 1004;
					break;
				// 其他
				case R.id.radioButton_other:
					categoryId = 1005;
					break;
					
				}
			}
		});
		findViewById(R.id.member_btn_0).setOnClickListener(this);
		findViewById(R.id.member_btn_1).setOnClickListener(this);
		findViewById(R.id.member_btn_2).setOnClickListener(this);
		findViewById(R.id.member_btn_3).setOnClickListener(this);
		findViewById(R.id.member_btn_4).setOnClickListener(this);
		findViewById(R.id.member_btn_5).setOnClickListener(this);
		findViewById(R.id.member_btn_6).setOnClickListener(this);
		findViewById(R.id.member_btn_7).setOnClickListener(this);
		findViewById(R.id.member_btn_8).setOnClickListener(this);
		findViewById(R.id.member_btn_9).setOnClickListener(this);
		findViewById(R.id.member_btn_back).setOnClickListener(this);
		findViewById(R.id.member_btn_jian).setOnClickListener(this);
		findViewById(R.id.member_btn_add).setOnClickListener(this);
		findViewById(R.id.member_btn_C).setOnClickListener(this);
		findViewById(R.id.member_btn_dot).setOnClickListener(this);
		findViewById(R.id.member_btn_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_btn_1:
		case R.id.member_btn_2:
		case R.id.member_btn_3:
		case R.id.member_btn_4:
		case R.id.member_btn_5:
		case R.id.member_btn_6:
		case R.id.member_btn_7:
		case R.id.member_btn_8:
		case R.id.member_btn_9:
		case R.id.member_btn_0:
			// The 9-character cap counts the decimal point too, so "1234567.8" blocks further
			// digits.
			if (9 == money.toString().length()) {
				ToastUtils
						.showShort(getApplicationContext(), R.string.label_expense_account_cant_more_than_1yi);
				return;
			}
			// A prefilled amount, or a total shown after an operator, is discarded so that the
			// digit starts a new operand.
			if (isFrist) {
				money.delete(0, money.length());
				isFrist = false;
			}
			if (isPress) {
				money.delete(0,money.length());
				isPress=false;
			}
			// The digit comes from the pressed button's own label.
			money.append(((TextView) v).getText().toString());
			break;
		case R.id.member_btn_back:
			// Right after an operator this clears the shown total, so the delete below finds
			// nothing to remove. list keeps the pending total.
			if (isPress) {
				money.delete(0, money.length());
				isPress = false;
			}
			if (money.length() > 0) {
				money = money.deleteCharAt(money.length() - 1);
			}

			break;
		case R.id.member_btn_jian:
			if (0 == money.length()) {
				return;
			}
			// Repeated operator presses are ignored, so the first operator chosen stays pending
			// until a new operand is typed.
			if (isPress) {
				return;
			}
			isPress = true;
			// The first operator only stores the operand. Later ones fold the current operand into
			// the total with the previous operator, then record the new one. Example: 5, "+", 3,
			// "-" gives list ["8.0","-"] and money "8.0".
			if (list.size() == 0) {
				list.add(money.toString());
				list.add("-");
			} else {
				double a = Double.parseDouble(list.get(0));
				String s = list.get(1);
				double b = Double.parseDouble(money.toString());
				if (s.equals("+")) {
					double t = a + b;
					list.clear();
					list.add(total.format(t));
					list.add("-");
				} else {
					double t = a - b;
					list.clear();
					list.add(total.format(t));
					list.add("-");
				}
				money.delete(0, money.length());
				money.append(list.get(0));
			}
			break;
		case R.id.member_btn_add:
			if (0 == money.length()) {
				return;
			}
			// Unlike the digit keys, this key and the dot key cap the operand at 12 characters.
			if (12 == money.length()) {
				return;
			}
			if (isPress) {
				return;
			}
			isPress = true;
			if (list.size() == 0) {
				list.add(money.toString());
				list.add("+");
			} else {
				double a = Double.parseDouble(list.get(0));
				String s = list.get(1);
				double b = Double.parseDouble(money.toString());
				if (s.equals("+")) {
					double t = a + b;
					list.clear();
					list.add(total.format(t));
					list.add("+");
				} else {
					double t = a - b;

					list.clear();
					list.add(total.format(t));
					list.add("+");
				}
				money.delete(0, money.length());
				money.append(list.get(0));
			}
			break;
		case R.id.member_btn_C:

			// Clears the operand, the total and the pending operator. The category and isFrist are
			// left as they are.
			isPress = false;
			money.delete(0, money.length());

			list.clear();
			break;
		case R.id.member_btn_dot:
			// A dot right after an operator starts the new operand as "0." and shows it.
			if (isPress) {
				money.delete(0, money.length());
				money.append("0.");
				isPress = false;
				break;
			}
			// Only one dot per operand is allowed, and an empty operand becomes "0.".
			if (12 == money.toString().length()) {
				return;
			}
			if (money.toString().contains(".")) {
				return;
			}
			if (money.length() > 0) {
				money.append(".");
			} else {
				money.append("0.");
			}
			break;
		case R.id.member_btn_done:
			// With nothing typed and no total, the screen stays open and shows a toast.
			if (TextUtils.isEmpty(money.toString()) && 0 == list.size()) {
				ToastUtils.showShort(
						AddPayOutMoneyActivity.this, R.string.toast_payout_money_is_empty);
				return;
			}
			// The amount is chosen in this order: the total if the operand is empty, the total if
			// an operator was just pressed (dropping that operator), or else the total folded with
			// the typed operand. For example, list ["5","+"] and money "3" give "8.0".
			if (TextUtils.isEmpty(money.toString()) && list.size() > 0) {
				money.append(list.get(0));
			} else if (isPress && list.size() > 0) {
				money.delete(0, money.length());
				money.append(list.get(0));
			} else if (!isPress && !TextUtils.isEmpty(money.toString())
					&& list.size() > 0) {
				double a = Double.parseDouble(list.get(0));
				String s = list.get(1);
				double b = Double.parseDouble(money.toString());
				if (s.equals("+")) {
					double t = a + b;
					list.clear();
					list.add(total.format(t));
				} else {
					double t = a - b;
					list.clear();
					list.add(total.format(t));
				}
				money.delete(0, money.length());
				money.append(list.get(0));
			}
			// Amounts containing a dot are padded or rounded to two decimals, so "8.0" becomes
			// "8.00" and "3." becomes "3.00". Whole numbers such as "12" are returned unchanged.
			if (money.toString().contains(".")) {
				double t = Double.parseDouble(money.toString());
				money.delete(0, money.length());
				money.append(format.format(t));
			}
			Intent intent = new Intent();
			intent.putExtra("amount", money.toString());
			intent.putExtra("categoryId", categoryId);
			setResult(17, intent);
			finish();
			return;
		}
		// Shared tail for every key that did not return. It keeps at most two digits after the
		// dot, so "1.234" is cut to "1.23", then shows money.
		if (money.toString().contains(".")) {
			String[] str = money.toString().split("\\.");
			System.out.println(str.length);
			if (str.length > 1 && str[1].length() > 2) {
				System.out.println("********");
				money.delete(money.toString().indexOf(".") + 3,
						money.length());
			}
		}
		tvPayOut.setText(money.toString());
	}

	/**
	 * Pairs with onPause to report this screen's session to the analytics agent.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
