/*
 * Binds Project entries to spinner drop-down rows, showing each project's name in tv_commune_name.
 * upDateList replaces the backing list and redraws, so the same adapter can serve a refreshed
 * project list.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.Project;

import java.util.List;

public class AddPayoutProjectAdapter extends CommonAdapter<Project> {

    public AddPayoutProjectAdapter(Context context, List<Project> data) {
        super(context, data, R.layout.layout_spinner_drawdown_list_item);
    }

    public void upDateList(List<Project> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void convert(CommonViewHolder holder, Project item) {
        holder.setText(R.id.tv_commune_name,item.getName());
    }
}
