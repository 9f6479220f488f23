/*
 * Shows a list of communes by writing each commune's name into its row's name text; nothing else
 * about the commune is displayed.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.CommuneDetail;

import java.util.List;

public class SpecialCommuneAdapter extends CommonAdapter<CommuneDetail>
{
    public SpecialCommuneAdapter(Context mContext, List<CommuneDetail> mData)
    {
        super(mContext, mData, R.layout.layout_commune_name_item);
    }

    @Override
    public void convert(CommonViewHolder holder, CommuneDetail commune)
    {
        holder.setText(R.id.tv_commune_name, commune.getName());
    }
}
