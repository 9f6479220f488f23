/*
 * Shows frequently asked questions, filling each row with the question and its answer.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.QA;

import java.util.List;

public class FQAAdapter extends CommonAdapter<QA> {

    public FQAAdapter(Context mContext, List<QA> mData) {
        super(mContext, mData, R.layout.list_item_faq);
    }

    /**
     * 更新数据
     *
     * @param newData 新数据集
     */
    public void updateList(List<QA> newData) {
        // The adapter keeps the caller's list itself, so later changes to that list show on the
        // next refresh.
        this.mData = newData;
        notifyDataSetChanged();
    }

    @Override
    public void convert(CommonViewHolder holder, QA qa) {
        holder.setText(R.id.tv_q, qa.getQuestion());
        holder.setText(R.id.tv_a, qa.getAnswer());
    }
}
