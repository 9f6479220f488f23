/*
 * Binds members into square avatar cells, each a quarter of the screen width, and keeps the last
 * position as a placeholder cell instead of a member. One layout params object is built in the
 * constructor and shared by every cell.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Member;

import java.util.List;

public class FTFMemberAdapter extends CommonAdapter<Member> {

	private int item_wh;
	private AbsListView.LayoutParams layoutParams;

	public FTFMemberAdapter(Context mContext, List<Member> mData) {
		super(mContext, mData, R.layout.avatar_gallery_item);
		// Four cells fit across, with two pixels held back. On a 1080px-wide screen each side is
		// (1080 - 2) / 4 = 269px, since integer division drops the remainder.
		item_wh = (mContext.getResources().getDisplayMetrics().widthPixels - 2) / 4;
		layoutParams = new AbsListView.LayoutParams(item_wh, item_wh);
	}

	public List<Member> getData() {
		return mData;
	}

	@Override
	public void convert(CommonViewHolder holder, Member t) {
		LinearLayout ll = holder.getView(R.id.ll_avatar_gallery_item);
		CircleImageView img = holder.getView(R.id.img_avatar);
		TextView tvRemove = holder.getView(R.id.tv_message_count);
		TextView tvNickName = holder.getView(R.id.tv_nickname);
		
		ll.setLayoutParams(layoutParams);
		// every item except the last one shows a member
		if (holder.getmPosition() < mData.size() - 1) {
			if (!TextUtils.isEmpty(t.getIcon())) {
				ImageUtils.loadImage(img, t.getIcon());
			} else {
				
				img.setImageResource(R.drawable.default_avatar);
			}
			// Member cells drop any click listener that a recycled view may still carry.
			img.setOnClickListener(null);
			tvRemove.setVisibility(View.GONE);
			tvNickName.setText(t.getCommentName());
		} else {
			// Passing null stops any image still loading into this recycled view before the
			// placeholder drawable is set, so a late member avatar cannot replace it.
			ImageUtils.loadImage(img, null);
			img.setImageResource(R.drawable.circle);
			tvRemove.setVisibility(View.GONE);
			tvNickName.setText("");
		}
	}
}
