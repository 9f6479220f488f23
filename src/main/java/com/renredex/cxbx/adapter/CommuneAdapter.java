/*
 * Shows a list of UserCommune items in layout_commune_name_item rows, writing only each item's
 * name into tv_commune_name.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.UserCommune;

import java.util.List;

public class CommuneAdapter extends CommonAdapter<UserCommune> {

    public CommuneAdapter(Context mContext, List<UserCommune> mData) {
        super(mContext, mData, R.layout.layout_commune_name_item);
    }

    @Override
    public void convert(CommonViewHolder holder, UserCommune commune) {
        holder.setText(R.id.tv_commune_name, commune.getName());
    }


}
