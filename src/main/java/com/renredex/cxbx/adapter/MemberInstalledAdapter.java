package com.renredex.cxbx.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.Member;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MemberInstalledAdapter extends CommonAdapter<Member> {
	/**
	 * Selection is kept by member id, not by row, so it stays correct when rows are recycled.
	 */
	private HashSet<Long> mSelectIds = new HashSet<Long>();
	public MemberInstalledAdapter(Context mContext, List<Member> mData) {
		super(mContext, mData, R.layout.list_item_member_installed);
	}



	@Override
	public void convert(CommonViewHolder holder, final Member member) {
		TextView tvName = (TextView)holder.getView(R.id.tv_member_name);
		tvName.setText(member.getNickName());
		CheckBox checkBox = holder.getView(R.id.cb_add);
		// The box shows this member's choice, set with no listener so a recycled row's old one is not
		// fired; the new listener captures this row's member, so the checkbox reports to the right id.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(mSelectIds.contains(member.getId()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mSelectIds.add(member.getId());
				else
					mSelectIds.remove(member.getId());
				
			}
		});
	}

	/**
	 * Returns the selected ids in hash set order, with no fixed order; when nothing is selected
	 * the array is empty.
	 */
	public long[] getSelectIds(){
		long[] ids = null;
		if(mSelectIds!=null){
			ids = new long[mSelectIds.size()];
			Iterator<Long> iterator = mSelectIds.iterator();
			int i =0;
			while (iterator.hasNext()){
				ids[i] = iterator.next();
				i++;
			}
		}
		return ids;
	}
}
