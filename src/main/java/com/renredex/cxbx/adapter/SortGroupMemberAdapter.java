/*
 * Lists contact members under letter headers with a check box each, and tracks which member ids
 * are checked. The constructor seeds the id list from members whose selected flag is 1. Check box
 * clicks in getView edit it, updateListView copies it back onto the selected flags of a new list,
 * and getSelectedIds hands it out. A row shows its letter header only when it is the first row
 * with that letter.
 */
package com.renredex.cxbx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torviro.mobile.helper.PinYinUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.ContactMember;

import java.util.ArrayList;
import java.util.List;

public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer
{
    private Context mContext;
    private List<ContactMember> list = null;
    /**
     * Holds member ids in the order they were checked; the check boxes are drawn from this list,
     * not from the members' selected flags.
     */
    private ArrayList<Long> selectedIds;
    public SortGroupMemberAdapter(Context mContext, List<ContactMember> list)
    {
        this.mContext = mContext;
        this.list = list;
        selectedIds = new ArrayList<>();
        for (ContactMember cm: list){
            if(cm.getSelected() == 1)
                selectedIds.add(cm.getMemberId());
        }
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<ContactMember> list)
    {
        // Each member's flag becomes 1 if its id is in selectedIds and 0 otherwise; when
        // selectedIds is empty the inner loop never runs, so flags in the new list are left as
        // they came.
        for (ContactMember cm: list){
            for (Long id: selectedIds){
                if (id ==  cm.getMemberId()) {
                    cm.setSelected(1);
                    break;
                }
                else
                    cm.setSelected(0);
            }

        }
        this.list = list;
        notifyDataSetChanged();
    }


    public int getCount()
    {
        return this.list.size();
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }
    @SuppressLint("InflateParams") 
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder viewHolder;
        final ContactMember contact = list.get(position);
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.group_member_list_item, null);
            viewHolder.txtUsername = (TextView) view.findViewById(R.id.txt_username);
            viewHolder.txtLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.imgHead = (CircleImageView) view.findViewById(R.id.img_head);
            viewHolder.cbSelected = (CheckBox) view.findViewById(R.id.cb_add);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (!TextUtils.isEmpty(contact.getIcon()))
        {
            ImageUtils.loadImage(viewHolder.imgHead, contact.getIcon());
        }
        else
        {
            viewHolder.imgHead.setImageResource(R.drawable.default_avatar);
        }

        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section))
        {
            viewHolder.txtLetter.setVisibility(View.VISIBLE);
            viewHolder.txtLetter.setText(PinYinUtils.getFirstAlpha(contact.getDesplayName()));
        }
        else
        {
            viewHolder.txtLetter.setVisibility(View.GONE);
        }

        viewHolder.txtUsername.setText(contact.getDesplayName());
        // Cleared first so a recycled row does not keep the previous member's tick, then set only
        // if this member's id is found.
        viewHolder.cbSelected.setChecked(false);
        for (Long id: selectedIds){
            if(contact.getMemberId() == id){
                viewHolder.cbSelected.setChecked(true);
                break;
            }
        }
        viewHolder.cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was captured at bind time; clicks are ignored when it no longer
                // falls inside the current list, for example after updateListView installed a
                // shorter list.
                if(position < list.size())
                {
                    // By the time onClick runs the box has already toggled, so isChecked is the
                    // new state: unchecked removes the first matching id, checked appends the id.
                    if(!((CheckBox)view).isChecked()){
                        int idCount = selectedIds.size();
                        for(int i = 0; i < idCount; i++){
                            if(selectedIds.get(i) == contact.getMemberId()){
                                selectedIds.remove(i);
                                break;
                            }
                        }
                    }else{
                        selectedIds.add(contact.getMemberId());
                    }
                }
            }
        });
        return view;

    }
    static final class ViewHolder
    {
        CheckBox cbSelected;
        TextView txtLetter, txtUsername,txtBirth;
        CircleImageView imgHead;
    }


    @Override
    public int getSectionForPosition(int position)
    {
        // The section is the char code of the first character getFirstAlpha returns for the
        // display name; getPositionForSection compares it with the uppercased first character of
        // each row.
        return PinYinUtils.getFirstAlpha(list.get(position).getDesplayName()).charAt(0);
    }

    @SuppressLint("DefaultLocale") 
    @Override
    public int getPositionForSection(int section)
    {
        for (int i = 0 ; i < getCount(); i++)
        {
            String sortStr =PinYinUtils.getFirstAlpha(list.get(i).getDesplayName());
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }
    /**
     * Returns the live list rather than a copy, so changes a caller makes show up in the check
     * boxes on the next redraw.
     */
    public ArrayList<Long> getSelectedIds(){
        return selectedIds;
    }
}
