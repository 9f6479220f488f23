/*
 * Lists members with avatar, role badge, name and a check box, and keeps the chosen member ids in
 * selectedIds, read back through getSelectedId. With showType 0 the choice is single: checking a
 * box clears every member's flag and the id list, then marks only that member. With showType 1
 * several can be chosen: members already flagged are collected when the adapter is built, and each
 * box click adds or removes that member's id. The Member objects' selected flags are shared with
 * the caller's list and changed in place.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Member;

import java.util.ArrayList;
import java.util.List;

public class ChangeBossMemberAdapter extends BaseAdapter {

	private Context mContext;

	private List<Member> list = null;

	/**
	 * 0 for single choice, 1 for multiple; with any other value a box click records nothing in the
	 * selection.
	 */
	private int showType;

	private ArrayList<Long> selectedIds;

	public ChangeBossMemberAdapter(Context mContext, ArrayList<Member> list, int showType) {
		this.mContext = mContext;
		this.list = list;
		this.showType = showType;
		selectedIds = new ArrayList<Long>();
		// Only multi-choice mode seeds the id list from the incoming flags; in single mode it
		// starts empty even if a member is flagged.
		if(showType == 1){
			for(Member member:list){
				if(member.isSelected()){
					selectedIds.add(member.getId());
				}
			}
		}
	}

	/**
	 * Replaces the shown list but leaves selectedIds untouched, so ids chosen before a filter stay
	 * selected.
	 */
	public void updateListView(List<Member> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	public View getView(final int position, View view, ViewGroup arg2) {
		final Member member = list.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_change_boss_item, null);
			viewHolder.iv_role = (ImageView) view.findViewById(R.id.iv_role);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.iv_headimg = (CircleImageView) view.findViewById(R.id.iv_headimg);
			viewHolder.cb_tag = (CheckBox) view.findViewById(R.id.cb_tag);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if ( !TextUtils.isEmpty(member.getIcon()) ){
			ImageUtils.loadImage(viewHolder.iv_headimg,member.getIcon());
		}else{
			viewHolder.iv_headimg.setImageResource(R.drawable.default_avatar);
		}
		// Role 1 shows the boss badge, 2 the manager badge and 5 no badge; any other role leaves
		// whatever visibility and image the recycled row already had.
		if(member.getRoleId() == 1){
			viewHolder.iv_role.setVisibility(View.VISIBLE);
			viewHolder.iv_role.setImageResource(R.drawable.boss);
		}else if(member.getRoleId() == 2){
			viewHolder.iv_role.setVisibility(View.VISIBLE);
			viewHolder.iv_role.setImageResource(R.drawable.manneger);
		}else if(member.getRoleId() == 5){
			viewHolder.iv_role.setVisibility(View.GONE);
		}
		// The box is set from the member's flag on every bind, so a recycled row never carries
		// another member's check.
		viewHolder.cb_tag.setChecked(member.isSelected());
		viewHolder.tv_name.setText(member.getCommentName());
		viewHolder.cb_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single mode: after the redraw only this member's box shows checked and the id
				// list holds just its id; clicking a box that was already checked sets the flag
				// true again, so it stays checked.
				if(showType == 0){
					selectedIds.clear();
					selectedIds.add(list.get(position).getId());
					for(Member other:list){
						other.setSelected(false);
					}
					member.setSelected(true);
					notifyDataSetChanged();
					return;
				}else if(showType == 1){
					// The flag follows the box, so a row bound again shows the member's choice.
					member.setSelected(((CheckBox)v).isChecked());
					if(!((CheckBox)v).isChecked()){
                        // Unchecking scans for the first entry equal to this member's id and
                        // removes it; if none is found the list is left as it was.
                        int len = selectedIds.size();
                        for(int i= 0; i < len; i++){
                            if(selectedIds.get(i) == member.getId()){
                                selectedIds.remove(i);
                                break;
                            }
                        }
						return;
					}
					// Checking adds the id; every bind shows the flag, so a chosen member's box is
					// never shown empty and checked again to add the id twice.
					selectedIds.add(member.getId());
				}
			}
		});
		return view;
	}


	/**
	 * Caches the four row views on the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static final class ViewHolder {
		ImageView iv_role;
		TextView tv_name;
		CircleImageView iv_headimg;
		CheckBox cb_tag;
	}

	/**
	 * Returns the live list rather than a copy, so changes the caller makes to it alter the
	 * adapter's selection.
	 */
	public ArrayList<Long> getSelectedId(){
		return selectedIds;
	}

}
