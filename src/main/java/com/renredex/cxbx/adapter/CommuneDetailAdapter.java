/*
 * Binds each expense row of a list: the author's name and avatar, amount, cause and time, a
 * feedback block of like, query and reject name lines plus a nested comment list, an invoice photo
 * grid, and a pop-out action panel. All clicks are passed to one CommuneDetailCallback as expense
 * ids and flags; the adapter changes nothing in the model. At most one row's action panel is open
 * at a time: selectItem and selectedItemLL record it, the show and hide methods keep them in step,
 * and every bind re-applies the panel's visibility from selectItem because row views are recycled.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.PictureDetailActivity;
import com.renredex.cxbx.activity.SpeciaUserInfoActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.FeedbackSummary;
import com.renredex.cxbx.model.Invoice;
import com.renredex.cxbx.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommuneDetailAdapter extends CommonAdapter<Expense> {
    /**
     * Id of the expense whose action panel is open, or -1 when none is; convert compares it with
     * each row's id to decide the panel's visibility.
     */
    private long selectItem=-1;
    /**
     * The open panel's view, kept so that a click in another row can close it; it is null whenever
     * selectItem is -1.
     */
    private LinearLayout selectedItemLL;
    private CommuneDetailCallback communeDetailCallback;

    /**
     * Rewritten on every bind from the current expense's allow-reject flag, so it only holds for
     * the row being bound and picks which set of action views is wired.
     */
    private boolean rejectable;
    public CommuneDetailAdapter(Context mContext, List<Expense> mData) {
        super(mContext, mData, R.layout.layout_commune_detail_list);
    }

    public void setCommuneDetailCallback(CommuneDetailCallback communeDetailCallback) {
        this.communeDetailCallback = communeDetailCallback;
    }

    @Override
    public void convert(final CommonViewHolder holder, final Expense expInfo) {
        // Every view is set, or shown and hidden, on each call, because the holder may be a
        // recycled row still showing another expense.
        holder.setText(R.id.tv_name,expInfo.getCommentName());
        holder.setUserHead(R.id.civ_user_head, expInfo.getIcon());
        CircleImageView userHead = (CircleImageView) holder.getView(R.id.civ_user_head);
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("member", expInfo.getUser());
                ActivityUtils.openPage(mContext, bundle, SpeciaUserInfoActivity.class);
            }
        });

        holder.setText(R.id.tv_exp_amount,String.format(mContext.getString(R.string.label_pay_money),expInfo.getExpenseAmount()));
        holder.setText(R.id.tv_exp_cause,expInfo.getExpenseCause());
        holder.setText(R.id.tv_create_time,DateHelper.getTimeFromMillisecond(mContext, expInfo.getShareTime()));
        // The summary list must hold at least three entries, since indexes 0, 1 and 2 are read
        // below without a size check.
        final ArrayList<FeedbackSummary> fbss = expInfo.getFeedbackSummary();
        rejectable = expInfo.getAllowReject() == 1;
        // The whole feedback block is hidden only when there is no comment history and none of the
        // first three summaries has any names.
        if ((expInfo.getFeedbackHistory() == null || expInfo.getFeedbackHistory().size() < 1) &&
                (fbss.get(0).getCommentNames() == null || fbss.get(0).getCommentNames().length < 1) &&
                (fbss.get(1).getCommentNames() == null || fbss.get(1).getCommentNames().length < 1) &&
                (fbss.get(2).getCommentNames() == null || fbss.get(2).getCommentNames().length < 1)) {
            holder.setVisibility(R.id.ll_reply_all, false);
        } else {
            holder.setVisibility(R.id.ll_reply_all, true);
            // Each separator line is shown only when its section has names and some later section,
            // or the comment history, also has content; for example, with names in summary 0 and 2
            // and no history, line_1 shows and line_3 does not.
            if (fbss.get(0).getCommentNames() != null && fbss.get(0).getCommentNames().length > 0) {
                if ((fbss.get(1).getCommentNames() != null && fbss.get(1).getCommentNames().length > 0) ||
                        (fbss.get(2).getCommentNames() != null && fbss.get(2).getCommentNames().length > 0) ||
                        (expInfo.getFeedbackHistory() != null && expInfo.getFeedbackHistory().size() > 0)) {
                    holder.setVisibility(R.id.line_1, true);
                } else {
                    holder.setVisibility(R.id.line_1, false);
                }
            }

            if (fbss.get(1).getCommentNames() != null && fbss.get(1).getCommentNames().length > 0) {
                if ((fbss.get(2).getCommentNames() != null && fbss.get(2).getCommentNames().length > 0) ||
                        (expInfo.getFeedbackHistory() != null && expInfo.getFeedbackHistory().size() > 0)) {
                    holder.setVisibility(R.id.line_2, true);
                } else {
                    holder.setVisibility(R.id.line_2, false);
                }
            }
            if (fbss.get(2).getCommentNames() != null && fbss.get(2).getCommentNames().length > 0) {
                if (expInfo.getFeedbackHistory() != null && expInfo.getFeedbackHistory().size() > 0) {
                    holder.setVisibility(R.id.line_3, true);
                } else {
                    holder.setVisibility(R.id.line_3, false);
                }
            }

            if (expInfo.getFeedbackSummary() != null) {
                // Summaries are matched by type rather than by index: type 1 fills the like row, 3
                // the query row and 4 the reject row, and other types change nothing.
                for (FeedbackSummary fbs : expInfo.getFeedbackSummary()) {
                    if (fbs.getType() == 1) {
                        holder.setVisibility(R.id.ll_like_name, true);
                        if (fbs.getCommentNames() != null && fbs.getCommentNames().length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : fbs.getCommentNames()) {
                                // Names are joined with a full-width comma and the last comma is
                                // cut off, so ["A", "B"] builds "A，B，" and shows "A，B".
                                sb.append(s + "，");
                            }
                            holder.setText(R.id.tv_like_name, sb.substring(0, sb.length() - 1));
                        } else {
                            holder.setText(R.id.tv_like_name, "");
                            holder.setVisibility(R.id.ll_like_name, false);
                        }
                    } else if (fbs.getType() == 3) {
                        holder.setVisibility(R.id.ll_query_name, true);
                        if (fbs.getCommentNames() != null && fbs.getCommentNames().length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : fbs.getCommentNames()) {
                                sb.append(s + "，");
                            }
                            holder.setText(R.id.tv_query_name, sb.substring(0, sb.length() - 1));
                        } else {
                            holder.setText(R.id.tv_query_name, "");
                            holder.setVisibility(R.id.ll_query_name, false);
                        }
                    } else if (fbs.getType() == 4) {
                        holder.setVisibility(R.id.ll_reject_name, true);
                        if (fbs.getCommentNames() != null && fbs.getCommentNames().length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : fbs.getCommentNames()) {
                                sb.append(s + "，");
                            }
                            holder.setText(R.id.tv_reject_name, sb.substring(0, sb.length() - 1));
                        } else {
                            holder.setText(R.id.tv_reject_name, "");
                            holder.setVisibility(R.id.ll_reject_name, false);
                        }
                    }
                }
            }

            ListViewForScrollView lvComment = (ListViewForScrollView) holder.getView(R.id.lv_comment);
            if (expInfo.getFeedbackHistory() != null && expInfo.getFeedbackHistory().size() > 0) {
                final ExpenseCommentAdapter adapter = new ExpenseCommentAdapter(mContext, expInfo.getFeedbackHistory());
                lvComment.setAdapter(adapter);
                // The nested list gets a fixed height of 22dp per comment plus 3dp, so three
                // comments give 69dp in pixels; the row height therefore follows the number of
                // comments and not the size of their content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, expInfo.getFeedbackHistory().size() * DisplayUtils.dip2px(mContext, 22f) + DisplayUtils.dip2px(mContext, 3f));
                lvComment.setLayoutParams(params);
                adapter.setExpenseCommentCallback(new ExpenseCommentAdapter.OnExpenseCommentCallback() {
                    @Override
                    public void onItemClick(Long memberId, String replyUser) {
                        if (communeDetailCallback != null) {
                            communeDetailCallback.onReplyToClick(expInfo.getId(), memberId, replyUser);
                            // After a reply target is chosen, the open action panel is closed by
                            // passing the stored panel, which also resets the selection.
                            hideReplyLayout(selectedItemLL);
                        }
                    }
                });
            } else {
                // With no history an empty adapter and a height of zero clear any comments left
                // from the row's previous expense.
                final ExpenseCommentAdapter adapter = new ExpenseCommentAdapter(mContext, null);
                lvComment.setAdapter(adapter);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                lvComment.setLayoutParams(params);
            }
        }
        LinearLayout ll_reject,ll_like,ll_zhiyi,ll_comment,ll_reply;
        // Both branches take the reject view from the same id; only the like, query, comment and
        // panel views switch between the two id sets.
        if (rejectable) {
            ll_reject = holder.getView(R.id.ll_reject4);
            ll_like = holder.getView(R.id.ll_like4);
            ll_zhiyi = holder.getView(R.id.ll_zhiyi4);
            ll_comment = holder.getView(R.id.ll_comment4);
            ll_reply = holder.getView(R.id.ll_reply_tab4);
        } else {
            ll_reject = holder.getView(R.id.ll_reject4);
            ll_like = holder.getView(R.id.ll_like);
            ll_zhiyi = holder.getView(R.id.ll_zhiyi);
            ll_comment = holder.getView(R.id.ll_comment);
            ll_reply = holder.getView(R.id.ll_reply_tab3);
        }

        // The label must be the second child of the like and query layouts; it reads as a cancel
        // label once the expense's flag is non-zero.
        if (expInfo.getIsApprove() == 0) {
            ((TextView) ll_like.getChildAt(1)).setText(R.string.label_like_2);
        } else {
            ((TextView) ll_like.getChildAt(1)).setText(R.string.label_cancel);
        }
        if (expInfo.getIsQuestion() == 0) {
            ((TextView) ll_zhiyi.getChildAt(1)).setText(R.string.label_zhiyi);
        } else {
            ((TextView) ll_zhiyi.getChildAt(1)).setText(R.string.label_cancel);
        }

        // The listeners below capture this reference, so each click acts on this row's panel as it
        // was bound.
        final LinearLayout layout = ll_reply;
        ll_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyLayout(layout);
                if (communeDetailCallback != null) {
                    communeDetailCallback.onReJectClick(expInfo.getId());
                }
            }
        });

        // The flag sent is the current value from the expense, so the receiver decides how to
        // toggle it; the label is not changed here.
        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyLayout(layout);
                if (communeDetailCallback != null) {
                    communeDetailCallback.onLikeClick(expInfo.getId(), expInfo.getIsApprove());
                }
            }
        });
        ll_zhiyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyLayout(layout);
                if (communeDetailCallback != null) {
                    communeDetailCallback.onQueryClick(expInfo.getId(), expInfo.getIsQuestion());
                }
            }
        });
        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenting closes the panel at once without the slide-out animation, unlike the
                // other actions.
                hideReplyLayoutWithoutAnim(layout);
                if (communeDetailCallback != null) {
                    communeDetailCallback.onCommentClick(expInfo.getId());
                }
            }
        });
        // Showing the panel only for the selected id keeps the open state on the right expense
        // when row views are reused during scrolling.
        if (selectItem == expInfo.getId()) {
            ll_reply.setVisibility(View.VISIBLE);
        } else {
            ll_reply.setVisibility(View.GONE);
        }
        ImageView iv_reply = holder.getView(R.id.iv_reply);
        iv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: nothing open opens this panel; this row already open closes it;
                // another row open closes that one first and then opens this one. The callback is
                // told in all three cases.
                if (selectItem == -1) {
                    showReplyLayout(layout, expInfo);
                } else if (selectItem == expInfo.getId()) {
                    hideReplyLayout(layout);
                } else {
                    hideReplyLayout(selectedItemLL);
                    showReplyLayout(layout, expInfo);
                }
                if (communeDetailCallback != null) {
                    communeDetailCallback.onReplyClick(expInfo.getId());
                }
            }
        });

        RelativeLayout rootView = (RelativeLayout) holder.getView(R.id.rl_payout_item);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (communeDetailCallback != null) {
                    communeDetailCallback.onItemClick(expInfo);
                }
            }
        });

        if (expInfo.getInvoices() != null && expInfo.getInvoices().size() > 0) {
            // The grid shows a reversed copy, so the model's own invoice list, and the order shown,
            // stay the same from one bind to the next.
            List<Invoice> invoices = new ArrayList<Invoice>(expInfo.getInvoices());
            Collections.reverse(invoices);
            holder.setVisibility(R.id.gv_photo, true);
            GridView gvPhoto = holder.getView(R.id.gv_photo);
            PayOutPhotoAdapter mAdapter = new PayOutPhotoAdapter(mContext, invoices);
            gvPhoto.setAdapter(mAdapter);
            gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The position counts in the reversed order shown in the grid, and the whole
                    // expense is passed with it to the picture page.
                    bundle.putSerializable("position", position);
                    bundle.putSerializable("expense", expInfo);
                    ActivityUtils.openPage(mContext, bundle, PictureDetailActivity.class);
                }
            });
            // Under four invoices one row of four columns is used, with the width set to screen
            // minus 80dp and the height to a quarter of that; four or more use a square two-column
            // grid half that width. If 80dp is 240px on a 1080px screen, that is 840 by 210, or
            // 420 by 420.
            if (expInfo.getInvoices().size() < 4) {
                gvPhoto.setNumColumns(4);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 80), (DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 80)) / 4);
                gvPhoto.setLayoutParams(params);
            } else {
                gvPhoto.setNumColumns(2);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 80)) / 2, (DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 80)) / 2);
                gvPhoto.setLayoutParams(params);
            }

        } else {
            holder.setVisibility(R.id.gv_photo, false);
        }
    }

    /**
     * A null panel is ignored and the selection is left as it was; otherwise this row's id and
     * panel become the selection before the slide-in starts.
     */
    private void showReplyLayout(LinearLayout ll_reply, Expense result) {
        if (ll_reply != null) {
            selectItem = result.getId();
            selectedItemLL = ll_reply;
            ll_reply.setVisibility(View.VISIBLE);
            ll_reply.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_bottom_in));
        }
    }

    /**
     * A null argument falls back to the stored panel, so callers that do not hold a view can still
     * close whatever is open. The selection is always cleared, even when no view was found.
     */
    public void hideReplyLayout(LinearLayout ll_reply) {
        if (ll_reply != null) {
            // The view is set to GONE right after its slide-out animation starts.
            ll_reply.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_bottom_out));
            ll_reply.setVisibility(View.GONE);
        } else if (selectedItemLL != null) {
            selectedItemLL.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_bottom_out));
            selectedItemLL.setVisibility(View.GONE);
        }
        selectedItemLL = null;
        selectItem = -1;
    }

    /**
     * Same fallback and selection reset as hideReplyLayout, without animation.
     */
    public void hideReplyLayoutWithoutAnim(LinearLayout ll_reply) {
        if (ll_reply != null) {
            ll_reply.setVisibility(View.GONE);
        } else if (selectedItemLL != null) {
            selectedItemLL.setVisibility(View.GONE);
        }
        selectedItemLL = null;
        selectItem = -1;
    }

    /**
     * Receives every user action from the rows; the adapter checks for null before each call, so
     * with no callback set, clicks only open and close panels. The like and query methods get the
     * expense's current flag unchanged, onReplyToClick gets the expense id with the member and
     * name chosen in the comment list, and onItemClick gets the whole expense object.
     */
    public interface CommuneDetailCallback {
        void onLikeClick(long id, int isApprove);

        void onQueryClick(long id, int isQuestion);

        void onCommentClick(long id);

        void onReplyClick(long id);

        void onReplyToClick(long expenseId, long memberId, String replyUser);

        void onItemClick(Expense expInfo);

        void onReJectClick(long id);
    }
}
