/*
 * Fills square avatar cells, each a quarter of the screen wide, where every position below
 * getCount() - 1 shows a member and the last position is an add slot. That slot shows add_circle
 * and calls OnAddCallback only when adminUpdate is 1; otherwise it is hidden. In edit mode, every
 * member except the one whose id equals ChengXieApp.userInfo's id gets a remove badge, which
 * reports the member's id through OnDeleteCallback. setEdit redraws the list, but setAdminUpdate
 * only stores its value.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Member;

import java.util.List;

public class CommuneAdminAdapter extends CommonAdapter<Member>{
    private AbsListView.LayoutParams layoutParams;
    private OnDeleteCallback onDeleteClickListener;
    private OnAddCallback onAddClickListener;
    /**
     * Cell side is a quarter of the screen width less 2. For example, 1080 gives (1080 - 2) / 4 =
     * 269 after integer division.
     */
    private int item_wh;
    private boolean isEdit;
    /**
     * Only the value 1 shows the add slot; the default 0 hides it.
     */
    private int adminUpdate = 0;

    public CommuneAdminAdapter(Context mContext, List<Member> mData, boolean isEdit) {
        super(mContext, mData, R.layout.avatar_gallery_item);
        this.isEdit = isEdit;
        item_wh = (DisplayUtils.getScreenWidth(mContext) - 2) / 4;
        layoutParams = new AbsListView.LayoutParams(item_wh, item_wh);
    }

    public void setOnAddClickListener(OnAddCallback onAddClick){
        this.onAddClickListener = onAddClick;
    }

    public void setAdminUpdate(int adminUpdate){
        this.adminUpdate = adminUpdate;
    }

    public void setOnDeleteClickListener(OnDeleteCallback onDeleteClickListener){
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        // Redraws the list so the remove badges follow the new mode.
        notifyDataSetChanged();
    }

    public List<Member> getData(){
        return mData;
    }

    @Override
    public void convert(CommonViewHolder holder, Member member) {
        LinearLayout ll = holder.getView(R.id.ll_avatar_gallery_item);
        CircleImageView img = holder.getView(R.id.img_avatar);
        TextView tvRemove = holder.getView(R.id.tv_message_count);
        TextView tvNickName = holder.getView(R.id.tv_nickname);

        ll.setLayoutParams(layoutParams);
        int size = getCount();
        Log.i("gbb", "--------------------size="+size );
        Log.i("gbb", "--------------------getmPosition="+holder.getmPosition() );
        if(holder.getmPosition() < size - 1){
            // Turned back on because a recycled row may come from the last slot, where these views
            // were hidden.
            img.setVisibility(View.VISIBLE);
            tvRemove.setVisibility(View.VISIBLE);
            tvNickName.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(member.getIcon())){
                ImageUtils.loadImage(img, member.getIcon());
            }else{
                img.setImageResource(R.drawable.ic_user_1);
            }
            // Clears any add listener that a recycled last-slot row may still carry.
            img.setOnClickListener(null);

            if(isEdit){
                if(member.getId() == ChengXieApp.userInfo.getId()){
                    tvRemove.setVisibility(View.GONE);
                }else{
                    tvRemove.setVisibility(View.VISIBLE);
                }
            }else{
                tvRemove.setVisibility(View.GONE);
            }
            // The message-count TextView is reused as the remove badge, so its text is cleared and
            // its background swapped.
            tvRemove.setBackgroundResource(R.drawable.red_dot_remove);
            tvRemove.setText("");
            tvRemove.setTag(member.getId());
            // The index is captured now, and mData is read only at click time, so the reported id
            // is whatever member sits at that index when tapped.
            final int index = holder.getmPosition();
            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onDeleteClickListener != null){
                        onDeleteClickListener.onDeleteClick(mData.get(index).getId());
                    }
                }
            });
            tvNickName.setText(member.getCommentName());
        }else if(holder.getmPosition() == size - 1){
            if(adminUpdate == 1){
                img.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(img, null);
                img.setImageResource(R.drawable.add_circle);
                tvRemove.setVisibility(View.GONE);
                tvNickName.setText("");
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onAddClickListener != null){
                            onAddClickListener.onAddClick();
                        }
                    }
                });

            }else{
                // Only the children are hidden, so the cell still takes up its item_wh square.
                img.setVisibility(View.GONE);
                tvRemove.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
            }

        }
    }

    public interface OnDeleteCallback {
        void onDeleteClick(Long userId);
    }

    public interface OnAddCallback {
        void onAddClick();
    }
}
