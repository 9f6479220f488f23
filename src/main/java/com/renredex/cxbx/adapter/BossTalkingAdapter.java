/*
 * Shows a list of plain strings, one per layout_boss_talking_item row, each placed as-is into the
 * tv_talking_content text view.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;

import com.renredex.cxbx.R;

import java.util.List;

public class BossTalkingAdapter extends CommonAdapter<String> {

    public BossTalkingAdapter(Context context, List<String> data) {
        super(context, data, R.layout.layout_boss_talking_item);
    }

    @Override
    public void convert(CommonViewHolder holder, String item) {
        holder.setText(R.id.tv_talking_content, item);
    }
}
