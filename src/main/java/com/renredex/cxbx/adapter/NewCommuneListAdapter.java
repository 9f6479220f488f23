/*
 * Lists join requests of two kinds, commune invitations and user applications, and picks the
 * title, avatar and status button from the request type and status. Taps on the status button go
 * to a callback that the host registers through setOnListJoinCallback.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.JoinRequest;

import java.util.List;

public class NewCommuneListAdapter extends CommonAdapter<JoinRequest> {
	private OnListJoinCallback mCallback;
	public interface OnListJoinCallback{
		public void onUserItemClick(long userId);
		
		public void onCommuneItemClick(long communeId);
	}

	private Context mContext;
	public NewCommuneListAdapter(Context mContext, List<JoinRequest> mData) {
		super(mContext, mData, R.layout.list_item_new_commune);
		this.mContext = mContext;
	}
	
	public void setOnListJoinCallback(OnListJoinCallback mCallback){
		this.mCallback = mCallback;
	}

	@Override
	public void convert(CommonViewHolder holder, final JoinRequest info) {
		ImageView ivAvatar = holder.getView(R.id.iv_avatar);
		TextView tvTitle = holder.getView(R.id.tv_title);
		 
		TextView tvStatus = holder.getView(R.id.tv_status);
		// The background starts transparent, and only a pending request (status 0) gets a color,
		// so handled requests show plain text.
		int colorId = R.color.transparent;
		// The text color is reset to white on every bind because handled rows switch it to gray,
		// and a reused row would otherwise keep the gray.
		tvStatus.setTextColor(mContext.getResources().getColor(R.color.white));
		// type 0: invitation from a commune, type 1: request from a user
		if (0 == info.getType()) {
			tvTitle.setText(info.getCommuneName());
			if (!TextUtils.isEmpty(info.getCommuneIcon())) {
				ImageUtils.loadImage(ivAvatar, info.getCommuneIcon());
			} else {
				ivAvatar.setImageResource(R.drawable.ic_default_commune);
			}
			
			// For an invitation, status 0 shows an orange join button and status 1 a gray joined
			// label. A type 1 request with status 0 instead gets a green pass button.
			if (info.getStatus() == 0) {
				colorId = R.color.orange;
				tvStatus.setText(mContext.getString(R.string.label_join));
			} else if (1 == info.getStatus()) {
				tvStatus.setText(mContext.getString(R.string.label_joined));
				tvStatus.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			}
		}else if (1 == info.getType()) {
			tvTitle.setText(info.getNickName());
			if (!TextUtils.isEmpty(info.getIcon())) {
				ImageUtils.loadImage(ivAvatar, info.getIcon());
			}else {
				ivAvatar.setImageResource(R.drawable.ic_user_1);
			}
			if (info.getStatus() == 0) {
				colorId = R.color.green;
				tvStatus.setText(mContext.getString(R.string.label_pass));
			} else if (1 == info.getStatus()) {
				tvStatus.setText(mContext.getString(R.string.label_passed));
				tvStatus.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			}
		}
		
		tvStatus.setBackgroundResource(colorId);
		tvStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a registered callback the tap does nothing. With one, it reports the
				// request's own id through onUserItemClick for both request types.
				if (mCallback != null) {
					mCallback.onUserItemClick(info.getId());
				}
			}
		});
		
		TextView tvSummary = holder.getView(R.id.tv_summary);
		tvSummary.setText(info.getComment());
	}

}
