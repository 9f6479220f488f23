/*
 * Lists users under letter headers and lets the user tick the ones to associate with. Ticked users
 * are kept by nickname in a static list that getAssociatedPeople returns, so the ticks persist
 * across rebinds, adapter instances and list updates. getView asks getSectionForPosition for a
 * row's letter and getPositionForSection for the first row with that letter, and shows the header
 * only on that first row.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torviro.mobile.helper.PinYinUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.model.User;

import java.util.ArrayList;
import java.util.List;

public class SortGoWithWhoAdapter extends BaseAdapter implements SectionIndexer
{
    private Context mContext;
    private List<User> list = null;
    public SortGoWithWhoAdapter(Context mContext, List<User> list)
    {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<User> list)
    {
        // Only the list reference changes; the static name list is kept, so ticks carry over to
        // users with the same nicknames.
        this.list = list;
        notifyDataSetChanged();
    }

    private OnGiscCheckedChangeListener giscCheckedChangeListener;

    /**
     * Selection is keyed by nickname, so users with the same nickname show the same tick state.
     */
    private static ArrayList<String> names = new ArrayList<String>();
    public static ArrayList<String> getAssociatedPeople(){
        return names;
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

    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        final User user = list.get(position);
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.group_member_list_item, null);
            viewHolder.txtUsername = (TextView) view.findViewById(R.id.txt_username);
            viewHolder.txtLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.imgHead = (CircleImageView) view.findViewById(R.id.img_head);
            viewHolder.cbAdd = (CheckBox) view.findViewById(R.id.cb_add);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled row's listener is dropped before the box shows whether this user's name is
        // chosen, so toggling it changes the current user's name only.
        viewHolder.cbAdd.setOnCheckedChangeListener(null);
        viewHolder.cbAdd.setChecked(names.contains(user.getNickName()));
        // Ticking appends the nickname and unticking removes one occurrence of it, so the list
        // holds names in the order they were ticked.
        viewHolder.cbAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    names.add(user.getNickName());
                }else{
                    names.remove(user.getNickName());
                }
            }
        });
        // Only users whose id is zero or below get the default avatar; no other image is set on
        // the avatar view in this method.
        if(user.getId() <= 0){
            viewHolder.imgHead.setImageResource(R.drawable.default_avatar);
        }

        // Example: if getFirstAlpha gives "L" for rows 3 and 4, both get section 76 ('L'),
        // getPositionForSection returns 3, and only row 3 shows the header; rows with the same
        // letter must be adjacent for one header to lead them.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section))
        {
            viewHolder.txtLetter.setVisibility(View.VISIBLE);
            viewHolder.txtLetter.setText(PinYinUtils.getFirstAlpha(user.getNickName()));
        }
        else
        {
            viewHolder.txtLetter.setVisibility(View.GONE);
        }

        viewHolder.txtUsername.setText(this.list.get(position).getNickName());
        return view;

    }
    static final class ViewHolder
    {
        CheckBox cbAdd;
        TextView txtLetter, txtUsername,txtBirth;
        CircleImageView imgHead;
    }
    public interface OnGiscCheckedChangeListener {
        void onGiscCheckedChange(TextView asso);
    }
    public void setGiscCheckedChangeListener(
            OnGiscCheckedChangeListener giscCheckedChangeListener) {
        this.giscCheckedChangeListener = giscCheckedChangeListener;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // The section is the char code of the first character returned by getFirstAlpha, taken
        // without case conversion.
        return PinYinUtils.getFirstAlpha(list.get(position).getNickName()).charAt(0);
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Scans from the top and returns the first matching row, or -1 when no row has that
        // letter.
        for (int i = 0 ; i < getCount(); i++)
        {
            String sortStr =PinYinUtils.getFirstAlpha(list.get(i).getNickName());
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
}
