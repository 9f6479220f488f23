package com.renredex.cxbx.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.UserInformation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MemberUnInstalledAdapter extends CommonAdapter<UserInformation> {
	/**
	 * Selection is kept by mobile number; two users with the same number count as one entry.
	 */
	private HashSet<String> mSelectPhones = new HashSet<String>();
	public MemberUnInstalledAdapter(Context mContext, List<UserInformation> mData) {
		super(mContext, mData, R.layout.list_item_member_uninstalled);
	}



	@Override
	public void convert(CommonViewHolder holder, final UserInformation user) {
		TextView tvName = (TextView)holder.getView(R.id.tv_member_name);
		tvName.setText(user.getNickName());
		CheckBox checkBox = holder.getView(R.id.cb_add);
		// The box shows whether this user's phone is chosen, set with no listener so a recycled row's
		// old one is not fired; the listener is rebound so the checkbox updates the phone now shown.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(mSelectPhones.contains(user.getMobile()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mSelectPhones.add(user.getMobile());
				else
					mSelectPhones.remove(user.getMobile());

			}
		});
	}

	/**
	 * Returns the selected phones in hash set order, with no fixed order; it is empty when nothing
	 * is checked.
	 */
	public String[] getSelectPhones(){
		String[] phones = null;
		if(mSelectPhones!=null){
			phones = new String[mSelectPhones.size()];
			Iterator<String> iterator = mSelectPhones.iterator();
			int i =0;
			while (iterator.hasNext()){
				phones[i] = iterator.next();
				i++;
			}
		}
		return phones;
	}
}
