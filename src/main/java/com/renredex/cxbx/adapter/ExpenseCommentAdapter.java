/*
 * Renders each FeedbackHistory as one text line of the form "name：content" or "name 回复
 * replyName：content", with the names and colons in the user_name colour. A row click reports the
 * commenter's user id and name to an optional callback.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.FeedbackHistory;

import java.util.List;

public class ExpenseCommentAdapter extends CommonAdapter<FeedbackHistory> {

    private OnExpenseCommentCallback expenseCommentCallback;

    public ExpenseCommentAdapter(Context mContext, List<FeedbackHistory> mData) {
        super(mContext, mData, R.layout.item_expense_comment_list);
    }

    public void setExpenseCommentCallback(OnExpenseCommentCallback callback) {
        this.expenseCommentCallback = callback;
    }

    @Override
    public void convert(CommonViewHolder holder, final FeedbackHistory feedbackHistory) {
        TextView tvContent = holder.getView(R.id.tv_content);
        int n1length = feedbackHistory.getCommentName().length();
        int nameStart = 0;
        // The reply form is used only when the reply user is non-null and non-empty; otherwise
        // only the commenter's name is coloured.
        if (feedbackHistory.getReplyUser() != null && feedbackHistory.getReplyUser().length() > 0) {
            int n2length = feedbackHistory.getReplyUser().length();
            String content = feedbackHistory.getCommentName() + " 回复 " + feedbackHistory.getReplyUser() + "：" + feedbackHistory.getContent();
            // " 回复 " is 4 characters, so the second span starts n1length + 4 after the first name
            // and its surrounding text. It ends one past the reply name to include the "：". For a
            // name "AB" and reply "CDE", the spans cover 0–2 "AB" and 6–10 "CDE：".
            tvContent.setText(getForegroundColorSpan4Reply(mContext, content, R.color.user_name, nameStart, n1length, n1length + 4, n1length + 4 + n2length + 1));
        } else {
            String content = feedbackHistory.getCommentName() + "：" + feedbackHistory.getContent();
            // The span ends at n1length + 1 so the "：" after the name takes the colour too;
            // "AB：hi" colours 0–3.
            tvContent.setText(getForegroundColorSpan(mContext, content, R.color.user_name, nameStart, n1length + 1));
        }
        RelativeLayout rlReplyTo = holder.getView(R.id.rl_payout_item);
        rlReplyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setExpenseCommentCallback has supplied a callback.
                if (expenseCommentCallback != null)
                    expenseCommentCallback.onItemClick(feedbackHistory.getUserId(),feedbackHistory.getCommentName());
            }
        });
    }

    public Spannable getForegroundColorSpan(Context context, String txt, int color, int start, int end) {
        Spannable spannable = new SpannableString(txt);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(color));
        // With INCLUSIVE_INCLUSIVE flags, text inserted at either edge of the span later would
        // also take the colour.
        spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }


    /**
     * Applies two separate span objects because one span instance can cover only one range in a
     * Spannable.
     */
    public Spannable getForegroundColorSpan4Reply(Context context, String txt, int color, int start1, int end1, int start2, int end2) {
        Spannable spannable = new SpannableString(txt);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(color));
        spannable.setSpan(span, start1, end1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(context.getResources().getColor(color));
        spannable.setSpan(span2, start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    public interface OnExpenseCommentCallback {
        public void onItemClick(Long userId, String userName);// 点击Item
    }

}
