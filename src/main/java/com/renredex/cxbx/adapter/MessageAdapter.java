/*
 * Renders a feed of the latest user feedback: avatar, display name, a body chosen by the action
 * code, a creation time and an optional expense cause. Each action branch sets both the comment
 * text and the icon along with their visibility.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.model.LatestUserFeedback;

import java.util.List;

public class MessageAdapter extends CommonAdapter<LatestUserFeedback> {
	public MessageAdapter(Context mContext, List<LatestUserFeedback> mData) {
		super(mContext, mData, R.layout.layout_message_item);
	}
	
	@Override
	public void convert(CommonViewHolder holder, LatestUserFeedback t) {
		holder.setUserHead(R.id.user_head, t.getIcon());
		// An empty comment name falls back to a generic user label rather than a blank name.
		if (TextUtils.isEmpty(t.getCommentName())) {
			holder.setText(R.id.tv_user_name, mContext.getString(R.string.label_cx_user));
		}else {
			holder.setText(R.id.tv_user_name, t.getCommentName());
		}
		String comment;
		// Actions 2 and 0 show text with the icon hidden, while 1, 3 and 4 clear and hide the text
		// and show an icon drawable instead. Any other code leaves both views as the reused row
		// had them.
		if (t.getAction() == 2) {
			holder.setVisibility(R.id.iv_user_like, false);
			comment = t.getContent();
			holder.setText(R.id.tv_user_comment, comment);
			holder.setVisibility(R.id.tv_user_comment, true);
		} else if(t.getAction() == 1){
			holder.setText(R.id.tv_user_comment, "");
			holder.setVisibility(R.id.tv_user_comment, false);
			holder.setImageResource(R.id.iv_user_like, R.drawable.zan);
			holder.setVisibility(R.id.iv_user_like, true);
		}else if(t.getAction() == 4){
			holder.setText(R.id.tv_user_comment, "");
			holder.setVisibility(R.id.tv_user_comment, false);
			holder.setImageResource(R.id.iv_user_like, R.drawable.reject);
			holder.setVisibility(R.id.iv_user_like, true);
		}else if(t.getAction() == 3){
			holder.setText(R.id.tv_user_comment, "");
			holder.setVisibility(R.id.tv_user_comment, false);
			holder.setImageResource(R.id.iv_user_like, R.drawable.zhiyi);
			holder.setVisibility(R.id.iv_user_like, true);
		} else if(t.getAction() == 0){
			holder.setVisibility(R.id.iv_user_like, false);
			comment = mContext.getString(R.string.label_create_a_new_expense);
			holder.setText(R.id.tv_user_comment, comment);
			holder.setVisibility(R.id.tv_user_comment, true);
		}
		// The creation time is handed to the date helper as milliseconds and shown as the text it
		// returns.
		holder.setText(R.id.tv_create_time, DateHelper.getTimeFromMillisecond(mContext, t.getCreateTime()));
		 // The cause view is emptied and hidden when there is no cause, so those rows collapse.
		 if(TextUtils.isEmpty(t.getExpenseCause())){
			holder.setVisibility(R.id.tv_expenseCase,false);
			holder.setText(R.id.tv_expenseCase,"");
		}else{
			holder.setVisibility(R.id.tv_expenseCase,true);
			holder.setText(R.id.tv_expenseCase,t.getExpenseCause());
		}
	}
}
