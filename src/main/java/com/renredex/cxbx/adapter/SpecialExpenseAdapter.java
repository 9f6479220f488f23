/*
 * Binds each Expense to a timeline-style list row whose content and action buttons depend on the
 * expense status and on its open flags. For each row, convert fills the text fields and works out
 * whether the row shares a formatted create time with the row above, which decides whether the
 * time and point are shown. It then wires the click handlers and, by status, sets the button
 * drawables and hides the containers that status does not use. Next it calls one of the
 * addAnimation methods, which uses isOpen and isLastopen to show either the content or the action
 * buttons, sliding the buttons in or out when the two flags differ. loadInvoice runs last and
 * fills the invoice image or hides its container.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.PayOutDetailActivity;
import com.renredex.cxbx.activity.PictureDetailActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.Invoice;

import java.util.List;

/**
 * 特殊的费用报销，项目名称和发票
 */

public class SpecialExpenseAdapter extends CommonAdapter<Expense> {

    /**
     * Also set by the setters at the end of the class; while a field is null, taps on its button
     * do nothing.
     */
    public OnRightBtnClickListener onRightBtnClickListener;
    public OnDeleteClickListener onDeleteClickListener;

    /**
     * Every row is inflated from the same layout, which holds both the left/right content
     * containers and the action buttons.
     */
    public SpecialExpenseAdapter(Context mContext, List<Expense> mData) {
        super(mContext, mData, R.layout.layout_expense_list_item);

    }

    /**
     * The row view may be recycled, so every visibility the status needs is set on each bind
     * rather than relying on the layout defaults.
     */
    @Override
    public void convert(final CommonViewHolder holder, final Expense expense) {

        // The same three values go into the centre and the left-hand text views, so whichever set
        // of views is showing matches the expense.
        holder.setText(R.id.tv_expense_category_name, expense.getExpenseCategoryName());
        holder.setText(R.id.tv_expense_amount, String.valueOf(expense.getExpenseAmount()));
        holder.setText(R.id.tv_expense_cause, String.valueOf(expense.getExpenseCause()));

        holder.setText(R.id.tv_left_expense_category_name, expense.getExpenseCategoryName());
        holder.setText(R.id.tv_left_expense_amount, String.valueOf(expense.getExpenseAmount()));
        holder.setText(R.id.tv_left_expense_cause, String.valueOf(expense.getExpenseCause()));

        //控制点下方的线
        final TextView tvBottomTimeLine = (TextView) holder.getView(R.id.tv_bottom_time_line);
        // Only the last row hides the line below its point; with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if (holder.getmPosition() == mData.size() - 1) {
            tvBottomTimeLine.setVisibility(View.GONE);
        } else {
            tvBottomTimeLine.setVisibility(View.VISIBLE);
        }

        /**
         * 判断是否同一时间
         */
        String time = DateHelper.getCreateTime(expense.getCreateTime());

        // sameTime is stored on the Expense itself and recomputed on each bind from the formatted
        // create times. Position 0 is always false; if items 2 and 3 format to the same time, item
        // 3 gets true and hides its time and point.
        if (holder.getmPosition() == 0) {
            expense.setSameTime(false);
        } else {
            Expense preExpense = getItem(holder.getmPosition() - 1);
            String preTime = DateHelper.getCreateTime(preExpense.getCreateTime());
            if (time.equals(preTime)) {
                expense.setSameTime(true);
            } else {
                expense.setSameTime(false);
            }
        }

        // The time text is also cleared when hidden, so a recycled row does not keep an earlier
        // item's time.
        if (expense.isSameTime()) {
            //当前item和前一个item是在同一时间，则前一个item显示时间轴，当前item隐藏时间轴
            holder.setText(R.id.tv_create_time, "");
            holder.setVisibility(R.id.iv_point_oval, false);
            holder.setVisibility(R.id.tv_create_time, false);
        } else {
            //当前item和前一个item是不在同一时间
            holder.setText(R.id.tv_create_time, time);
            holder.setVisibility(R.id.iv_point_oval, true);
            holder.setVisibility(R.id.tv_create_time, true);

        }

        ImageView ivLeftInvoice = holder.getView(R.id.iv_left_invoice);
        final Invoice invoice = expense.getInvoice();
        // For status 2 the invoice shows in the right-hand container, so its image goes here.
        ImageView ivRightInvoice = holder.getView(R.id.iv_right_invoice);

        LinearLayout llRightInvoice = (LinearLayout) holder.getView(R.id.ll_right_invoice);
        LinearLayout llLeftInvoice = (LinearLayout) holder.getView(R.id.ll_left_invoice);

        final Button btnStatus = (Button) holder.getView(R.id.btn_status);
        final Button btnOperationRight = (Button) holder.getView(R.id.btn_operation_right);

        // Chooses the switch case below; statuses 1 and 2 reuse btnOperationRight for withdraw and
        // share, while 0 and 4 use it for edit.
        final int status = expense.getStatus();

        final Button btnDelete = (Button) holder.getView(R.id.btn_delete);
        // The right and delete buttons hand the tap to the registered listeners; delete passes the
        // row's current position.
        btnOperationRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRightBtnClickListener != null) {
                    onRightBtnClickListener.onRightBtnClick(expense);
                }
            }
        });
        // The position is read when the tap happens, not captured at bind time.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDeleteClick(holder.getmPosition());
                }
            }
        });

        // 点击项目区域，打开费用详情
        LinearLayout llLeftProject = (LinearLayout) holder.getView(R.id.ll_left_project);
        // Both project areas open the same detail page, passing the expense id under the key
        // "expenseId".
        llLeftProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putLong("expenseId", expense.getId());
                ActivityUtils.openPage(mContext, bundle, PayOutDetailActivity.class);
            }
        });
        LinearLayout llRightProject = (LinearLayout) holder.getView(R.id.ll_right_project);
        llRightProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putLong("expenseId", expense.getId());
                ActivityUtils.openPage(mContext, bundle, PayOutDetailActivity.class);
            }
        });

        // Each case sets drawables, hides the containers that belong to the other side, lets an
        // addAnimation method choose between content and buttons, then calls loadInvoice last.
        // That last call can hide an invoice container that the animation's closed branch just
        // made visible when there is no image. A status with no case, such as 3, skips all of
        // these steps.
        switch (status) {
            case 0://未发布
                btnStatus.setBackgroundResource(R.drawable.weifabu);
                btnOperationRight.setBackgroundResource(R.drawable.edit_payout);

                llLeftProject.setVisibility(View.GONE);
                llRightInvoice.setVisibility(View.GONE);

                addAnimation4(invoice, expense, btnDelete, btnOperationRight, llLeftInvoice, llRightProject);
                loadInvoice(llLeftInvoice, invoice, ivLeftInvoice);
                break;
            case 1://处理中
                //处理中,右侧显示:撤回，左侧显示发票信息
                btnStatus.setBackgroundResource(R.drawable.chulizhong);
                btnOperationRight.setBackgroundResource(R.drawable.backout);
                // The addAnimation1 and addAnimation2 methods never touch the delete button, so
                // statuses 1 and 2 hide it here.
                btnDelete.setVisibility(View.GONE);

                llLeftProject.setVisibility(View.GONE);
                llRightInvoice.setVisibility(View.GONE);

                addAnimation1(invoice, expense, llLeftInvoice, llRightProject, btnOperationRight);
                loadInvoice(llLeftInvoice, invoice, ivLeftInvoice);
                break;
            case 2://已发布
                //已发布（发布成功）：右侧显示:分享，左侧显示：项目
                btnStatus.setBackgroundResource(R.drawable.yichenggong);
                btnOperationRight.setBackgroundResource(R.drawable.share_payout);
                btnDelete.setVisibility(View.GONE);

                llLeftInvoice.setVisibility(View.GONE);
                llRightProject.setVisibility(View.GONE);

                addAnimation2(invoice, expense, llLeftProject, llRightInvoice, btnOperationRight);
                loadInvoice(llRightInvoice, invoice, ivRightInvoice);
                break;
            case 4:
                //被驳回
                btnStatus.setBackgroundResource(R.drawable.beibohui);
                btnOperationRight.setBackgroundResource(R.drawable.edit_payout);
                // Only status 4 sets the delete drawable here; status 0 keeps whatever the layout
                // or a previous bind gave it.
                btnDelete.setBackgroundResource(R.drawable.delete_payout);

                llLeftProject.setVisibility(View.GONE);
                llRightInvoice.setVisibility(View.GONE);

                addAnimation4(invoice, expense, btnDelete, btnOperationRight, llLeftInvoice, llRightProject);
                loadInvoice(llLeftInvoice, invoice, ivLeftInvoice);
                break;
        }

        /*
         * 点击查看大图，查看详情
         */
        llLeftInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Expense goes into the bundle as a Serializable under "expense". Only
                // the left invoice container gets this handler.
                Bundle bundle = new Bundle();
                bundle.putSerializable("expense", expense);
                ActivityUtils.openPage(mContext, bundle, PictureDetailActivity.class);
            }
        });
    }

    /**
     * Handles the four combinations of isOpen (wanted state) and isLastopen (state last drawn).
     * The two mismatched cases animate the right button, and the two matching cases set visibility
     * at once.
     */
    private void addAnimation1(final Invoice invoice, final Expense expense, final LinearLayout llLeftInvoice, final LinearLayout llRightProject, final Button btnOperationRight) {
        // Opening: the invoice and project containers are hidden as the slide starts, so the
        // button appears in their place.
        if (expense.isOpen() && !expense.isLastopen()) {
            //当前打开,且以前是关闭状态
            TranslateAnimation mHiddenAction = new TranslateAnimation(-250, 0, 0, 0);
            // Slides the button from 250 pixels left of its place to its place over 250 ms.
            mHiddenAction.setDuration(250);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    btnOperationRight.setVisibility(View.VISIBLE);
                    llLeftInvoice.setVisibility(View.GONE);
                    llRightProject.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // lastopen changes only when the animation ends, so a rebind before then still
                    // sees the mismatch and plays the slide again.
                    expense.setLastopen(true);
                }
            });
            btnOperationRight.startAnimation(mHiddenAction);

        } else if (!expense.isOpen() && expense.isLastopen()) {
            //当前状态是关闭等状态，以前是开启的  ,则由显示变成隐藏
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, -250, 0, 0);
            // Closing slides the button 250 pixels to the left; it stays visible during the slide
            // and is hidden only in onAnimationEnd.
            mHiddenAction.setDuration(250);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btnOperationRight.setVisibility(View.GONE);
                    // loadInvoice has already run by the time this fires, so the image check is
                    // repeated here instead of showing the invoice container unconditionally.
                    setInvoiceVisibility(invoice, llLeftInvoice);
                    llRightProject.setVisibility(View.VISIBLE);
                    expense.setLastopen(false);
                }
            });
            btnOperationRight.startAnimation(mHiddenAction);
        } else if (expense.isOpen() && expense.isLastopen()) {
            //当前状态是打开，之前也是打开
            btnOperationRight.setVisibility(View.VISIBLE);
            // Open and already drawn open: the button replaces the content with no animation.
            llLeftInvoice.setVisibility(View.GONE);
            llRightProject.setVisibility(View.GONE);
        } else {
            //当前状态关闭
            btnOperationRight.setVisibility(View.GONE);
            // Closed and already drawn closed: the invoice container is made visible here, and the
            // loadInvoice call in convert hides it again if there is no image.
            llLeftInvoice.setVisibility(View.VISIBLE);
            llRightProject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same four cases as addAnimation1, but for status 2, where the project sits on
     * the left and the invoice on the right.
     */
    private void addAnimation2(final Invoice invoice, final Expense expense, final LinearLayout llLeftProject, final LinearLayout llRightInvoice, final Button btnOperationRight) {

        if (expense.isOpen() && !expense.isLastopen()) {
            //当前打开,且以前是关闭状态
            TranslateAnimation mHiddenAction = new TranslateAnimation(-250, 0, 0, 0);
            mHiddenAction.setDuration(250);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Opening hides both content containers as the button starts sliding in.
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
            btnOperationRight.startAnimation(mHiddenAction);

        } else if (!expense.isOpen() && expense.isLastopen()) {
            //当前状态是关闭等状态，以前是开启的
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, -250, 0, 0);
            mHiddenAction.setDuration(250);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the close slide, the project is shown again and the right invoice
                    // reappears only if it has an image.
                    llLeftProject.setVisibility(View.VISIBLE);
                    setInvoiceVisibility(invoice, llRightInvoice);
                    btnOperationRight.setVisibility(View.GONE);
                    expense.setLastopen(false);
                }
            });
            btnOperationRight.startAnimation(mHiddenAction);
        } else if (expense.isOpen() && expense.isLastopen()) {
            // Open and already drawn open: buttons shown, content hidden, no animation.
            llLeftProject.setVisibility(View.GONE);
            llRightInvoice.setVisibility(View.GONE);
            btnOperationRight.setVisibility(View.VISIBLE);

        } else {
            //关闭
            btnOperationRight.setVisibility(View.GONE);
            // Closed steady state; the right invoice is hidden afterwards by loadInvoice when
            // there is no image.
            llLeftProject.setVisibility(View.VISIBLE);
            llRightInvoice.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 编辑和删除都有
     */
    private void addAnimation4(final Invoice invoice, final Expense expense, final Button btnDelete, final Button btnOperationRight, final LinearLayout llLeftInvoice, final LinearLayout llRightProject) {


        // Same four cases for statuses 0 and 4, with both edit and delete buttons. The right
        // button slides in from the left and the delete button from the right.
        if (expense.isOpen() && !expense.isLastopen()) {
            //当前打开,且以前是关闭状态
            TranslateAnimation mHiddenAction = new TranslateAnimation(-250, 0, 0, 0);
            mHiddenAction.setDuration(250);
            // Starts 250 pixels to the right, the mirror of the right button's offset.
            TranslateAnimation mHiddenAction2 = new TranslateAnimation(250, 0, 0, 0);
            mHiddenAction2.setDuration(250);

            // Only the right button's animation has a listener; both last 250 ms, so the
            // visibility changes and flag update made here cover both buttons.
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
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
            btnOperationRight.startAnimation(mHiddenAction);
            btnDelete.startAnimation(mHiddenAction2);
        } else if (!expense.isOpen() && expense.isLastopen()) {
            //当前状态是关闭等状态，以前是开启的
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, -250, 0, 0);
            mHiddenAction.setDuration(250);
            // Moves the delete button 250 pixels right while the other button moves left.
            TranslateAnimation mHiddenAction2 = new TranslateAnimation(0, 250, 0, 0);
            mHiddenAction2.setDuration(250);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both buttons are hidden only after the slide ends, then the content is
                    // restored with the invoice image check repeated.
                    btnOperationRight.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.GONE);

                    setInvoiceVisibility(invoice, llLeftInvoice);
                    llRightProject.setVisibility(View.VISIBLE);
                    expense.setLastopen(false);
                }
            });
            btnOperationRight.startAnimation(mHiddenAction);
            btnDelete.startAnimation(mHiddenAction2);
        } else if (expense.isOpen() && expense.isLastopen()) {
            //当前状态是打开，之前也是打开
            llLeftInvoice.setVisibility(View.GONE);
            llRightProject.setVisibility(View.GONE);
            btnOperationRight.setVisibility(View.VISIBLE);
            // Open and already drawn open: both buttons shown immediately.
            btnDelete.setVisibility(View.VISIBLE);

        } else {
            //当前状态关闭
            btnOperationRight.setVisibility(View.GONE);
            // Closed and already drawn closed: both buttons hidden and the content shown.
            btnDelete.setVisibility(View.GONE);
            llLeftInvoice.setVisibility(View.VISIBLE);
            llRightProject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发票是否隐藏
     */
    private void setInvoiceVisibility(Invoice invoice, LinearLayout llInvoice) {
        // The container is shown only when there is an invoice and its image URL is neither null
        // nor empty; every other case hides it.
        if (invoice != null) {
            String imgUrl = invoice.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                llInvoice.setVisibility(View.VISIBLE);
            } else {
                llInvoice.setVisibility(View.GONE);
            }
        } else {
            llInvoice.setVisibility(View.GONE);
        }
    }

    /*
     * 加载发票图片，没有图片时隐藏发票区域
     */
    private void loadInvoice(LinearLayout llInvoice, Invoice invoice, ImageView imgView) {
        // A null invoice or an empty image URL hides the container.
        if (invoice != null) {
            String imgUrl = invoice.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // This branch only loads the image and leaves the container's visibility as the
                // earlier steps set it.
                ImageUtils.loadImage(imgView, imgUrl);
            } else {
                llInvoice.setVisibility(View.GONE);
            }
        } else {
            llInvoice.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any previous listener; passing null turns delete taps into no-ops.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Replaces any previous listener; passing null turns right-button taps into no-ops.
     */
    public void setOnRightBtnClickListener(OnRightBtnClickListener onRightBtnClickListener) {
        this.onRightBtnClickListener = onRightBtnClickListener;
    }

    /**
     * Receives the bound Expense when btnOperationRight is tapped, whatever its drawable is for
     * that status.
     */
    public interface OnRightBtnClickListener {
        void onRightBtnClick(Expense expense);
    }

    /**
     * Receives the row position read at tap time, not the Expense itself.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }
}
