/*
 * Renders a user's personal notices: commune join notices, received payments, rejected expenses
 * and secretary messages, each with its own text, icon and name. Every row then gets a time and an
 * optional expense cause. The join notice text uses the logged-in user's nickname, read through a
 * user service the adapter keeps.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.model.UserFeedback;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.UserService;

import java.util.List;

public class PersonalMessageAdapter extends CommonAdapter<UserFeedback> {

	private UserService userService;

	public PersonalMessageAdapter(Context mContext, List<UserFeedback> mData) {
		super(mContext, mData, R.layout.layout_personal_message_item);
	}

	@Override
	public void convert(CommonViewHolder holder, UserFeedback feedback) {
		int communeId = feedback.getCommuneId();
		// A positive commune id marks a join notice, unless the row is a secretary message (6).
		if (communeId > 0 && feedback.getAction() != 6) {
			// The service is created for the first join notice and reused for later rows.
			if (userService == null) {
				userService = new UserService();
			}
			UserInfo info = userService.getLoginInfo();
			// With no login info the comment text is not set, so the row keeps whatever text the
			// reused view had, though the view is still made visible.
			if (info != null) {
				String nickName = info.getNickName();
				holder.setText(
						R.id.tv_user_comment,
						String.format(mContext
								.getString(R.string.label_success_add_to_commune),
								nickName));
			}

			holder.setText(R.id.tv_user_name, feedback.getCommentName());
			holder.setUserHead(R.id.user_head, feedback.getIcon());
			holder.setImageResource(R.id.iv_user_like, R.drawable.company);
			holder.setVisibility(R.id.iv_user_like, true);
			holder.setVisibility(R.id.tv_user_comment, true);
			
		} else {
			// Outside join notices, action 2 shows a received-money line, 4 a rejection, and 6 the
			// message's own content under a fixed secretary name. Other actions leave the row's
			// name, icon and comment views unchanged.
			if (feedback.getAction() == 2) {
				holder.setText(R.id.tv_user_comment, String.format(mContext
						.getString(R.string.label_success_reveive_money)));
				holder.setVisibility(R.id.tv_user_comment, true);
				holder.setImageResource(R.id.iv_user_like, R.drawable.ok);
				holder.setVisibility(R.id.iv_user_like, true);
				holder.setText(R.id.tv_user_name, feedback.getCommentName());
				holder.setUserHead(R.id.user_head, feedback.getIcon());
			} else if (feedback.getAction() == 4) {
				holder.setText(R.id.tv_user_comment,
						mContext.getString(R.string.label_expense_been_reject));
				holder.setVisibility(R.id.tv_user_comment, true);
				holder.setImageResource(R.id.iv_user_like, R.drawable.reject);
				holder.setVisibility(R.id.iv_user_like, true);
				holder.setText(R.id.tv_user_name, feedback.getCommentName());
				holder.setUserHead(R.id.user_head, feedback.getIcon());
			} else if (feedback.getAction() == 6) {
				holder.setText(R.id.tv_user_comment, feedback.getContent());
				holder.setVisibility(R.id.tv_user_comment, true);
				holder.setImageResource(R.id.iv_user_like, R.drawable.company);
				holder.setVisibility(R.id.iv_user_like, true);
				holder.setText(R.id.tv_user_name,
						mContext.getString(R.string.label_chengxie_secretary));
				holder.setUserHead(R.id.user_head, feedback.getIcon());
			}
		}

		long feedbackTime = feedback.getProcessTime();
		// A process time of zero or less shows a one-minute-ago label instead of a formatted time.
		if (feedbackTime > 0) {
			holder.setText(R.id.tv_create_time,
					DateHelper.getTimeFromMillisecond(mContext, feedbackTime));
		} else {
			holder.setText(R.id.tv_create_time, mContext
					.getString(R.string.label_one_minute_before));
		}

		String expenseCause = feedback.getExpenseCause();
		// An empty cause is cleared and hidden so the row collapses.
		if (TextUtils.isEmpty(expenseCause)) {
			holder.setText(R.id.tv_expenseCase, "");
			holder.setVisibility(R.id.tv_expenseCase, false);
		} else {
			holder.setText(R.id.tv_expenseCase, expenseCause);
			holder.setVisibility(R.id.tv_expenseCase, true);
		}

	}
}
