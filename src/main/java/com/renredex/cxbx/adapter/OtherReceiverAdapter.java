/*
 * Lists previously used receivers with name, phone and a checkbox, and collects the names of the
 * checked receivers in one list.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.UsedReceiver;

import java.util.ArrayList;
import java.util.List;

public class OtherReceiverAdapter extends CommonAdapter<UsedReceiver> {
	/**
	 * The list is static, so the chosen names are shared by every instance and stay until they are
	 * removed. Selection is keyed by name, so receivers with the same name show the same choice.
	 */
	private static ArrayList<String> names = new ArrayList<>();
	
	public OtherReceiverAdapter(Context mContext, List<UsedReceiver> mData) {
		super(mContext, mData, R.layout.layout_receiver_item);
	}

	@Override
	public void convert(CommonViewHolder holder, final UsedReceiver receiver) {
		holder.setText(R.id.tv_receiver_name, receiver.getName());
		holder.setText(R.id.tv_receiver_phone, receiver.getMobile());

		CheckBox cbChoose =holder.getView(R.id.cb_checked);
		// A recycled row's listener is dropped before the box shows this receiver's choice.
		cbChoose.setOnCheckedChangeListener(null);
		cbChoose.setChecked(names.contains(receiver.getName()));
		cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					names.add(receiver.getName());
				}else {
					names.remove(receiver.getName());
				}
			}
		});
	}

	/**
	 * Returns the live shared list, not a copy, so later checks and unchecks change what the
	 * caller holds.
	 */
	public static ArrayList<String> getReceiver(){
		return names;
	}
}
