/*
 * Binds each Expense to a timeline-style list row and runs a sliding action panel on each row.
 * convert fills the texts and decides from the previous row's date whether the date header and dot
 * appear. It also wires clicks to the public callbacks and picks one of three panel layouts by
 * status. Two flags on each Expense carry panel state between bindings: open is the wanted state
 * and lastopen the state last shown. The status button or any finger lift rewrites both flags for
 * every row and calls notifyDataSetChanged, so convert runs again and animates only rows whose two
 * flags differ.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.PayOutDetailActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.Invoice;

import java.util.List;

public class ExpenseAdapter extends CommonAdapter<Expense> {
    /**
     * Each callback field may stay null; its click handler checks for null first, so an unset
     * listener turns that click into a no-op. The left project area is the exception: it opens the
     * detail page itself.
     */
    public OnLeftInvoiceClickListener onLeftInvoiceClickListener;
    public OnRightProjectClickListener onRightProjectClickListener;
    public OnDeleteClickListener onDeleteClickListener;
    public OnRightBtnClickListener onRightBtnClickListener;
    public OnRightInvoiceClickListener onRightInvoiceClickListener;

    public interface OnLeftInvoiceClickListener {
        public void onLeftInvoiceClick(Expense expense);
    }

    public interface OnRightInvoiceClickListener {
        public void onRightInvoiceClick(Expense expense);
    }

    public interface OnRightProjectClickListener {
        public void onRightProjectClick(Expense expense);
    }

    public interface OnDeleteClickListener {
        public void onDeleteClick(Expense expense);
    }

    public interface OnRightBtnClickListener {
        public void onRightBtnClick(Expense expense);
    }

    public ExpenseAdapter(Context mContext, List<Expense> mData) {
        super(mContext, mData, R.layout.layout_expense_list_item);
    }

    /**
     * Called for each visible row on every bind, so it must reset every view it touches: recycled
     * rows keep whatever visibility and drawables the previous expense left.
     */
    @Override
    public void convert(final CommonViewHolder holder,
                        final Expense expense) {

        // 报销类别
        holder.setText(R.id.tv_expense_category_name,
                expense.getExpenseCategoryName());

        // 报销金额
        holder.setText(R.id.tv_expense_amount,
                String.valueOf(expense.getExpenseAmount()));

        // 报销原因
        holder.setText(R.id.tv_expense_cause,
                String.valueOf(expense.getExpenseCause()));
        // 报销类别(左)
        holder.setText(R.id.tv_left_expense_category_name,
                expense.getExpenseCategoryName());

        // 报销金额(左)
        holder.setText(R.id.tv_left_expense_amount,
                String.valueOf(expense.getExpenseAmount()));

        // 报销原因(左)
        holder.setText(R.id.tv_left_expense_cause,
                String.valueOf(expense.getExpenseCause()));

        //时间纵线
        TextView tvBottomTimeLine = holder.getView(R.id.tv_bottom_time_line);//时间纵线
        // Only the last row hides the lower vertical line, so the timeline stops at the final
        // entry; with 5 rows only position 4 hides it, and rows hidden earlier are shown again
        // when recycled.
        if (holder.getmPosition() == mData.size() - 1)//最后一项
            tvBottomTimeLine.setVisibility(View.GONE);
        else
            tvBottomTimeLine.setVisibility(View.VISIBLE);


        //创建时间是否相同处理
        final String time = DateHelper.getCreateTime(expense.getCreateTime());
        // The first row always shows its date. Later rows compare their formatted time string with
        // the row above, and the result is written back onto the model on every bind, so it
        // follows the current order of mData.
        if (holder.getmPosition() == 0) {
            expense.setSameTime(false);
        }
        else {
            // Rows at positions 2 and 3 whose createTime formats to the same string give row 3
            // sameTime true, so only row 2 shows the date and dot.
            Expense preExpense = getItem(holder.getmPosition() - 1);//前一项
            String preTime = DateHelper.getCreateTime(preExpense.getCreateTime());
            if (time.equals(preTime)) {
                expense.setSameTime(true);
            }
            else
                expense.setSameTime(false);
        }

        //是否显示创建时间
        if (expense.isSameTime()) {
            // The text is blanked as well as hidden so a recycled row cannot flash the previous
            // row's date.
            holder.setText(R.id.tv_create_time, "");//创建时间设置为空
            holder.setVisibility(R.id.tv_create_time, false);
            holder.setVisibility(R.id.iv_point_oval, false);
        }
        else {
            holder.setText(R.id.tv_create_time, time);
            holder.setVisibility(R.id.tv_create_time, true);
            holder.setVisibility(R.id.iv_point_oval, true);
        }

        //问题图标显示隐藏
        int questionFlag = expense.getQuestionFlag();
        // Any positive flag shows the question icon; zero or a negative value hides it.
        if (questionFlag > 0) {
            holder.setVisibility(R.id.iv_question, true);
        } else {
            holder.setVisibility(R.id.iv_question, false);
        }

        // 发票(左)
        ImageView ivLeftInvoice = holder.getView(R.id.iv_left_invoice);
        // invoice may be null. loadInvoice and setInvoiceVisibility both hide the invoice area in that
        // case.
        final Invoice invoice = expense.getInvoice();

        // 发票(右)
        ImageView ivRightInvoice = holder.getView(R.id.iv_right_invoice);

        // 发票(右)
        LinearLayout llRightInvoice = holder.getView(R.id.ll_right_invoice);

        // 发票(左)
        LinearLayout llLeftInvoice = holder.getView(R.id.ll_left_invoice);

        // 状态按钮
        Button btnStatus = holder.getView(R.id.btn_status);

        // 右按钮
        final Button btnOperationRight = holder.getView(R.id.btn_operation_right);
        // 状态
        final int status = expense.getStatus();
        // 右按钮
        btnOperationRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flags are read at click time, not bind time, so a listener set after binding
                // still takes effect.
                if (onRightBtnClickListener != null) {
                    onRightBtnClickListener.onRightBtnClick(expense);
                }
            }
        });

        // 删除按钮
        final Button btnDelete = holder.getView(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDeleteClick(expense);
                }

            }
        });

        // 项目按钮(左)
        LinearLayout llLeftProject = holder.getView(R.id.ll_left_project);
        // Unlike the other areas, this opens PayOutDetailActivity directly and passes the expense
        // id under the key "expenseId"; no listener is involved.
        llLeftProject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("expenseId", expense.getId());
                ActivityUtils.openPage(mContext, bundle, PayOutDetailActivity.class);
            }
        });
        // 项目按钮(右)
        LinearLayout llRightProject = holder.getView(R.id.ll_right_project);
        llRightProject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRightProjectClickListener != null) {
                    onRightProjectClickListener.onRightProjectClick(expense);
                }
            }
        });

        // A finger lift on the left area closes every open panel. Returning false leaves the event
        // unconsumed, so click listeners inside still fire.
        holder.getView(R.id.ll_left).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideAllExpenseDialog();
                }
                return false;
            }
        });

        // Same handling for the whole row, so tapping anywhere on a row closes open panels.
        holder.getConvertView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideAllExpenseDialog();
                }
                return false;
            }
        });

        // Each case first hides the views that belong to the other layout, then lets addAnimationN
        // set the panel views for the current open and lastopen flags, then calls loadInvoice.
        // loadInvoice runs last so that its GONE, for a missing invoice or image, overrides the
        // VISIBLE set by the closed-panel branch. Status values other than 0, 1, 2 and 4 change no
        // view here.
        switch (status) {
            case 0: // 未发布
                btnStatus.setBackgroundResource(R.drawable.weifabu);
                btnOperationRight.setBackgroundResource(R.drawable.edit_payout);
                btnDelete.setBackgroundResource(R.drawable.delete_payout);
                llLeftProject.setVisibility(View.GONE);
                llRightInvoice.setVisibility(View.GONE);
                // Statuses 0 and 4 get the same layout: edit and delete buttons, the invoice on
                // the left and the project on the right.
                addAnimation3(invoice, expense, btnDelete, btnOperationRight, llLeftInvoice, llRightProject);
                loadInvoice(llLeftInvoice, invoice, ivLeftInvoice);
                break;
            case 1: // 处理中
                btnStatus.setBackgroundResource(R.drawable.chulizhong);
                btnOperationRight.setBackgroundResource(R.drawable.backout);
                llLeftProject.setVisibility(View.GONE);
                llRightInvoice.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                // Status 1 has only the right button in its panel; the delete button stays GONE in
                // every state.
                addAnimation1(invoice, expense, llLeftInvoice, llRightProject, btnOperationRight);
                loadInvoice(llLeftInvoice, invoice, ivLeftInvoice);
                break;
            case 2: // 已成功
                btnStatus.setBackgroundResource(R.drawable.yichenggong);
                btnOperationRight.setBackgroundResource(R.drawable.share_payout);
                btnDelete.setVisibility(View.GONE);
                llLeftInvoice.setVisibility(View.GONE);
                llRightProject.setVisibility(View.GONE);
                // Status 2 swaps sides: the project is on the left and the invoice on the right,
                // so the invoice image loads into the right ImageView.
                addAnimation2(invoice, expense, llLeftProject, llRightInvoice, btnOperationRight);
                loadInvoice(llRightInvoice, invoice, ivRightInvoice);
                break;
            case 4: // 被驳回
                btnStatus.setBackgroundResource(R.drawable.beibohui);
                btnOperationRight.setBackgroundResource(R.drawable.edit_payout);
                btnDelete.setBackgroundResource(R.drawable.delete_payout);
                llLeftProject.setVisibility(View.GONE);
                llRightInvoice.setVisibility(View.GONE);
                addAnimation3(invoice, expense, btnDelete, btnOperationRight, llLeftInvoice, llRightProject);
                loadInvoice(llLeftInvoice, invoice, ivLeftInvoice);
                break;
            default:
                break;
        }

        llLeftInvoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onLeftInvoiceClickListener != null) {
                    onLeftInvoiceClickListener.onLeftInvoiceClick(expense);
                }
            }
        });

        llRightInvoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRightInvoiceClickListener != null) {
                    onRightInvoiceClickListener.onRightInvoiceClick(expense);
                }
            }
        });

        btnStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked row flips open, and lastopen takes the old open value, so the two
                // flags differ and convert animates it. Every other row is closed: one that was
                // open gets open false and lastopen true so it slides shut, and a closed one gets
                // both false so it stays still. For example, a closed row tapped goes from
                // false/false to true/false and slides open while the previously open row goes to
                // false/true and slides closed.
                for (int i = 0; i < getCount(); i++) {
                    Expense expense = getItem(i);
                    if (i == holder.getmPosition()) {
                        if (expense.isOpen()) {
                            expense.setOpen(false);
                            expense.setLastopen(true);
                        } else {
                            expense.setOpen(true);
                            expense.setLastopen(false);
                        }
                    } else {
                        if (expense.isOpen()) {
                            expense.setOpen(false);
                            expense.setLastopen(true);
                        } else {
                            expense.setLastopen(false);
                        }
                    }
                }
                // Rebinding makes convert run each row's addAnimationN with the new flags; nothing
                // is animated directly from this handler.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Closes every panel using the same flag rule as the non-clicked rows in the status handler.
     * Rows that were open slide shut, and all others end with both flags false and rebind without
     * animation.
     */
    public void hideAllExpenseDialog() {
        for (int i = 0; i < getCount(); i++) {
            Expense expense = getItem(i);

            if (expense.isOpen()) {
                expense.setOpen(false);
                expense.setLastopen(true);
            } else {
                expense.setLastopen(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Picks one of the four open/lastopen combinations: opening (true/false) and closing
     * (false/true) animate, while steady open (true/true) and steady closed (false/false) set
     * visibility directly. Used for status 1, where the panel holds only the right button.
     */
    private void addAnimation1(final Invoice invoice, final Expense expense,
                               final LinearLayout llLeftInvoice, final LinearLayout llRightProject,
                               final Button btnOperationRight) {
        //只读状态由关闭--》打开
        if (expense.isOpen() && !expense.isLastopen()) {
            // The X offset goes from -300 to 0 over 250 ms, so the button slides in from the left.
            // The views are swapped in onAnimationStart so the button is visible while it moves.
            Animation translateOut = new TranslateAnimation(-300, 0,
                    0, 0);
            translateOut.setDuration(250);
            translateOut
                    .setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            btnOperationRight
                                    .setVisibility(View.VISIBLE);
                            llLeftInvoice.setVisibility(View.GONE);
                            llRightProject.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Marks the panel as shown once the slide ends. A later rebind then
                            // takes the steady-open branch instead of replaying the animation.
                            expense.setLastopen(true);
                        }
                    });
            btnOperationRight.startAnimation(translateOut);
        } else if (!expense.isOpen() && expense.isLastopen()) {//读状态已经显示了，然后再关闭
            // Slides the button from 0 to -300, and the views are swapped only in onAnimationEnd
            // so the button stays visible while it leaves.
            Animation translateOut = new TranslateAnimation(0, -300,
                    0, 0);
            translateOut.setDuration(250);
            translateOut
                    .setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            btnOperationRight.setVisibility(View.GONE);
                            // setInvoiceVisibility is used instead of VISIBLE so the invoice area
                            // stays hidden when the expense has no invoice image.
                            setInvoiceVisibility(invoice, llLeftInvoice);
                            llRightProject.setVisibility(View.VISIBLE);
                            expense.setLastopen(false);
                        }
                    });
            btnOperationRight.startAnimation(translateOut);
        } else if (expense.isOpen() && expense.isLastopen()) {//只读状态一直打开
            btnOperationRight
                    .setVisibility(View.VISIBLE);
            llLeftInvoice.setVisibility(View.GONE);
            llRightProject.setVisibility(View.GONE);
        } else {
            // Steady closed state, also reached by rows that were never opened.
            btnOperationRight.setVisibility(View.GONE);
            llLeftInvoice.setVisibility(View.VISIBLE);
            llRightProject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same four-state logic as addAnimation1 for status 2, where the panel hides the left project
     * and right invoice areas and shows the right button.
     */
    private void addAnimation2(final Invoice invoice, final Expense expense,
                               final LinearLayout llLeftProject,
                               final LinearLayout llRightInvoice,
                               final Button btnOperationRight) {
        if (expense.isOpen() && !expense.isLastopen()) {
            Animation translateOut = new TranslateAnimation(-300, 0,
                    0, 0);
            translateOut.setDuration(250);
            translateOut
                    .setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            llLeftProject.setVisibility(View.GONE);
                            llRightInvoice.setVisibility(View.GONE);
                            btnOperationRight.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expense.setLastopen(true);
                        }
                    });
            btnOperationRight.startAnimation(translateOut);
        } else if (!expense.isOpen() && expense.isLastopen()) {
            Animation translateOut = new TranslateAnimation(0, -300,
                    0, 0);
            translateOut.setDuration(250);
            translateOut
                    .setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            llLeftProject.setVisibility(View.VISIBLE);
                            setInvoiceVisibility(invoice, llRightInvoice);
                            btnOperationRight.setVisibility(View.GONE);
                            expense.setLastopen(false);
                        }
                    });
            btnOperationRight.startAnimation(translateOut);
        } else if (expense.isOpen() && expense.isLastopen()) {
            llLeftProject.setVisibility(View.GONE);
            llRightInvoice.setVisibility(View.GONE);
            btnOperationRight.setVisibility(View.VISIBLE);
        } else {
            btnOperationRight.setVisibility(View.GONE);
            llLeftProject.setVisibility(View.VISIBLE);
            llRightInvoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same four-state logic for statuses 0 and 4. Here the panel holds two buttons, so the delete
     * button runs a mirrored animation alongside the right button.
     */
    private void addAnimation3(final Invoice invoice, final Expense expense,
                               final Button btnDelete,
                               final Button btnOperationRight,
                               final LinearLayout llLeftInvoice,
                               final LinearLayout llRightProject) {
        if (expense.isOpen() && !expense.isLastopen()) {
            Animation translateOut = new TranslateAnimation(-300, 0,
                    0, 0);
            translateOut.setDuration(250);
            // The delete button uses +300 and so slides in from the right. Only the first
            // animation carries a listener, so both buttons' visibility and the lastopen flag
            // change at that animation's start or end, and both run for the same 250 ms.
            Animation translateOut2 = new TranslateAnimation(300, 0,
                    0, 0);
            translateOut2.setDuration(250);
            translateOut
                    .setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            llLeftInvoice.setVisibility(View.GONE);
                            llRightProject.setVisibility(View.GONE);
                            btnOperationRight.setVisibility(View.VISIBLE);
                            btnDelete.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expense.setLastopen(true);
                        }
                    });
            btnOperationRight.startAnimation(translateOut);
            btnDelete.startAnimation(translateOut2);
        } else if (!expense.isOpen() && expense.isLastopen()) {
            Animation translateOut = new TranslateAnimation(0, -300,
                    0, 0);
            translateOut.setDuration(250);
            // Mirrors the closing slide, moving the delete button off to the right while the right
            // button goes left.
            Animation translateOut2 = new TranslateAnimation(0, 300,
                    0, 0);
            translateOut2.setDuration(250);
            translateOut
                    .setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            btnOperationRight.setVisibility(View.GONE);
                            btnDelete.setVisibility(View.GONE);
                            setInvoiceVisibility(invoice, llLeftInvoice);
                            llRightProject.setVisibility(View.VISIBLE);
                            expense.setLastopen(false);
                        }
                    });
            btnOperationRight.startAnimation(translateOut);
            btnDelete.startAnimation(translateOut2);
        } else if (expense.isOpen() && expense.isLastopen()) {
            llLeftInvoice.setVisibility(View.GONE);
            llRightProject.setVisibility(View.GONE);
            btnOperationRight.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnOperationRight.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            llLeftInvoice.setVisibility(View.VISIBLE);
            llRightProject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the invoice area only when the invoice exists and has a non-empty image URL, otherwise
     * GONE; it only sets visibility and loads no image.
     */
    private void setInvoiceVisibility(Invoice invoice,
                                  LinearLayout invoiceLinearLayout) {
        if (invoice != null) {
            String imgUrl = invoice.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                invoiceLinearLayout.setVisibility(View.VISIBLE);
            } else {
                invoiceLinearLayout.setVisibility(View.GONE);
            }
        } else {
            invoiceLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the invoice image when there is a non-empty URL; otherwise it hides the invoice area.
     * It never sets VISIBLE, so visibility in the image case is left as addAnimationN set it.
     */
    private void loadInvoice(LinearLayout invoiceLinearLayout,
                             Invoice invoice, ImageView imgView) {
        if (invoice != null) {
            String imgUrl = invoice.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (!imgUrl.startsWith("http")) {
                    imgUrl = "file://" + imgUrl;
                }
                ImageUtils.loadImage(imgView, imgUrl);
            } else {
                invoiceLinearLayout.setVisibility(View.GONE);
            }
        } else {
            invoiceLinearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The setters only store the reference; because the row handlers read these fields at click
     * time, a change applies to rows already bound without a refresh.
     */
    public void setOnLeftInvoiceClickListener(
            OnLeftInvoiceClickListener onInvoiceClickListener) {
        this.onLeftInvoiceClickListener = onInvoiceClickListener;
    }

    public void setOnRightProjectClickListener(
            OnRightProjectClickListener onRightProjectClickListener) {
        this.onRightProjectClickListener = onRightProjectClickListener;
    }

    public void setOnDeleteClickListener(
            OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnRightBtnClickListener(
            OnRightBtnClickListener onRightBtnClickListener) {
        this.onRightBtnClickListener = onRightBtnClickListener;
    }

    public void setOnRightInvoiceClickListener(
            OnRightInvoiceClickListener onRightInvoiceClickListener) {
        this.onRightInvoiceClickListener = onRightInvoiceClickListener;
    }

}
