/*
 * Lists bill expenses with category, cause and formatted amount, and opens the picture detail
 * screen when a row's image area is tapped.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.PictureDetailActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.model.Expense;

import java.util.List;

public class MyBillAdapter extends CommonAdapter<Expense>{
	private LinearLayout invoices;
	public MyBillAdapter(Context mContext, List<Expense> mData) {
		super(mContext, mData, R.layout.layout_my_bill_detail_list);
	}
	@Override
	public void convert(CommonViewHolder holder, Expense expense) {
		invoices = holder.getView(R.id.ll_pic);
		// The listener opens the picture page without passing any data from this expense, so every
		// row leads to the same page.
		invoices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.openPage(mContext, PictureDetailActivity.class);
			}
		});
		holder.setText(R.id.tv_expense_category_name, expense.getExpenseCategoryName());
		TextView tvExpCause = holder.getView(R.id.tv_expense_comment);
		tvExpCause.setText(expense.getExpenseCause());
		// The amount is put into the label_pay_money format string, which decides how it is shown.
		holder.setText(R.id.tv_expense_amount,String.format(mContext.getString(R.string.label_pay_money),expense.getExpenseAmount()));
	}
	
}
