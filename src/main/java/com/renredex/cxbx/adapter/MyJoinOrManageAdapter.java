/*
 * Shows the communes a user has joined or manages, each with its icon, name, a count badge and a
 * role badge chosen by role id.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.UserCommune;

import java.util.List;

public class MyJoinOrManageAdapter extends CommonAdapter<UserCommune> {

	public MyJoinOrManageAdapter(Context mContext, List<UserCommune> mData) {
		super(mContext, mData, R.layout.list_item_my_join_manage);
	}

	@Override
	public void convert(CommonViewHolder holder, UserCommune info) {
		ImageView avatarImageView = (ImageView) holder
				.getView(R.id.iv_avatar);
		String imaUrl = info.getIcon();
		// An empty icon URL uses the default avatar drawable instead of a network load.
		if (TextUtils.isEmpty(imaUrl)) {
			avatarImageView.setImageResource(R.drawable.default_avatar);
		} else {
			ImageUtils.loadImage(avatarImageView, info.getIcon());
		}

		TextView tvCount = (TextView) holder.getView(R.id.tv_count);
		tvCount.setText(String.valueOf(info.getFeedbackCount()));
		
		// The count stays hidden for zero or less, so only communes with feedback show a number; a
		// count of 3 reads "3".
		tvCount.setVisibility(info.getFeedbackCount() > 0 ? View.VISIBLE : View.GONE);

		TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
		tvTitle.setText(info.getName());
		
		// role ids: 1 boss, 2 manager, 5 common member
		ImageView typeImageView = (ImageView) holder.getView(R.id.iv_type);
		// Only roles 1 and 2 get a badge. Role 5 hides it, and any other id leaves the badge as
		// the reused row had it.
		if (1 == info.getRoleId()) {
			typeImageView.setImageResource(R.drawable.commune_member_role_boss);
			typeImageView.setVisibility(View.VISIBLE);
		} else if (2 == info.getRoleId()) {
			typeImageView
					.setImageResource(R.drawable.commune_member_role_manneger);
			typeImageView.setVisibility(View.VISIBLE);
		} else if (5 == info.getRoleId()) {
			typeImageView.setVisibility(View.GONE);
		}
	}
}
