/*
 * Shows members as rows with a name, an avatar and a radio button, and lets the user pick one of
 * them as the receiver. A click marks only the clicked row's member as selected and records that
 * member in a static field that getReceiver reads, so the choice is shared by every instance of
 * this class and outlives the adapter.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.Member;

import java.util.List;

public class ReceiverAdapter extends CommonAdapter<Member>
{
    /**
     * Starts as a blank Member, so getReceiver returns that blank object until some row is
     * clicked; replacing the list with updateList does not reset it.
     */
    private static Member currentMember = new Member();

    public ReceiverAdapter(Context mContext, List<Member> mData)
    {
        super(mContext, mData, R.layout.layout_receiver_item);
    }

    public void updateList(List<Member> mData)
    {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public void convert(final CommonViewHolder holder, final Member member)
    {
        holder.setText(R.id.tv_receiver_name, member.getCommentName());

        String imgUrl = member.getIcon();

        if (!TextUtils.isEmpty(imgUrl))
        {
            holder.setUserHead(R.id.civ_receiver, imgUrl);
        }
        else
        {
            holder.setImageResource(R.id.civ_receiver, R.drawable.default_avatar);
        }

        final RadioButton rbChoose = (RadioButton) holder.getView(R.id.cb_checked);

        if (member.isSelected())
        {
            rbChoose.setChecked(true);
        }
        else
        {
            rbChoose.setChecked(false);
        }

        rbChoose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                currentMember = member;

                // keep only the clicked item selected
                for (int i = 0; i < getCount(); i++)
                {
                    if (i != holder.getmPosition())
                    {
                        getItem(i).setSelected(false);
                    }
                    else
                    {
                        getItem(i).setSelected(true);
                    }
                }

                // Redraws every row so each radio button follows the new selected flags.
                notifyDataSetChanged();
            }
        });
    }

    public static Member getReceiver()
    {
        return currentMember;
    }
}
