/*
 * Lists communes found by a search; each row has an avatar, a name, an empty summary and a status
 * text. Rows are recycled through a ViewHolder stored as the view's tag. Each bind attaches fresh
 * click handlers to both the status text and the whole row, and both handlers pass the commune's
 * id and name plus the status view to the callback set with setmCallBack.
 */
package com.renredex.cxbx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.impl.OnStatusBtnCallback;
import com.renredex.cxbx.model.CommuneDetail;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{
    private Context mContext;
    private OnStatusBtnCallback mCallBack;
    private List<CommuneDetail> list = null;
    public void setmCallBack(OnStatusBtnCallback mCallBack)
    {
        this.mCallBack = mCallBack;
    }
    public SearchResultAdapter(Context mContext, ArrayList<CommuneDetail> list)
    {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the list reference rather than copying items, then redraws so getCount and getView
     * read the new list.
     */
    public void updateListView(List<CommuneDetail> list)
    {
        this.list = list;

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder viewHolder;
        final CommuneDetail commune = list.get(position);
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_search_result_item, null);
            viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_avatar);
            viewHolder.tvCommonName = (TextView) view.findViewById(R.id.tv_commune_name);
            viewHolder.tvCommonSummary = (TextView) view.findViewById(R.id.tv_summary);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        // TextUtils.isEmpty treats a null icon URL as empty, so both fall back to the default
        // avatar; the image view gets a new source on every bind, so a recycled row does not keep
        // another commune's picture.
        if(!TextUtils.isEmpty(commune.getIcon())){
            ImageUtils.loadImage(viewHolder.ivIcon, commune.getIcon());
        }else {
            viewHolder.ivIcon.setImageResource(R.drawable.default_avatar);
        }

        viewHolder.tvCommonName.setText(commune.getName());
        // The summary is cleared on every bind, so a recycled row never shows text from an earlier
        // item.
        viewHolder.tvCommonSummary.setText("");
        // A final copy of the holder lets the click handlers below reach this row's status view.
        final ViewHolder holder = viewHolder;
        viewHolder.tvStatus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no callback set, clicks on the row or the status text do nothing.
                        if(mCallBack != null){
                            mCallBack.onStatusBtnClick(commune.getId(),commune.getName(),holder.tvStatus);
                        }
                    }
                }
        );
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mCallBack != null){
                            mCallBack.onStatusBtnClick(commune.getId(),commune.getName(),holder.tvStatus);
                        }
                    }
                }
        );
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static final class ViewHolder
    {
        ImageView ivIcon;
        TextView tvCommonName, tvCommonSummary, tvStatus;
    }
}
