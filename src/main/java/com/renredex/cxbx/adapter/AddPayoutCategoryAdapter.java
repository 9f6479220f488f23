/*
 * Binds ExpenseMetaInfo entries to spinner drop-down rows, putting each entry's name in
 * tv_commune_name. updateList swaps the backing list and redraws, so the caller can refill the
 * spinner without building a new adapter.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.ExpenseMetaInfo;

import java.util.List;

public class AddPayoutCategoryAdapter extends CommonAdapter<ExpenseMetaInfo> {

    public AddPayoutCategoryAdapter(Context context, List<ExpenseMetaInfo> data) {
        super(context, data, R.layout.layout_spinner_drawdown_list_item);
    }

    public void updateList(List<ExpenseMetaInfo> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void convert(CommonViewHolder holder, ExpenseMetaInfo item) {
        holder.setText(R.id.tv_commune_name, item.getName());
    }
}
