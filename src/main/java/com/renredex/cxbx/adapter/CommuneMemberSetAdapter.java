/*
 * Fills a grid of commune member avatars, each cell a square a quarter of the screen wide, and
 * always draws the last cell as an add button. Avatar taps and add taps go to the registered
 * OnAddCallback. In edit mode every member except the signed-in user shows a remove badge. Tapping
 * that badge runs a background task: with showType 0 it removes the member, and with showType 1 it
 * resends the attention list without them. When the task succeeds, it edits mData and redraws the
 * grid.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;
import java.util.List;

public class CommuneMemberSetAdapter extends CommonAdapter<Member> {

	private AbsListView.LayoutParams layoutParams;
	/**
	 * Side length in pixels of each square cell, computed once in the constructor and shared by
	 * every cell through layoutParams.
	 */
	private int item_wh;

	private long communeId;
	private boolean isEdit = false;
	/**
	 * With 0 the remove badge deletes the member, and with 1 it drops them from the attention
	 * list; any other value makes the badge do nothing.
	 */
	private int showType = 0;

	private OnAddCallback onAddClickListener;

	public void setOnAddClickListener(OnAddCallback onAddClick) {
		this.onAddClickListener = onAddClick;
	}

	public interface OnAddCallback {
		public void onAddClick();

		public void onAvatarClick(long memberId);
	}

	public CommuneMemberSetAdapter(Context mContext, List<Member> mData,
			long communeId, boolean isEdit, int showType) {
		super(mContext, mData, R.layout.avatar_gallery_item);
		this.communeId = communeId;
		this.isEdit = isEdit;
		this.showType = showType;
		// Holds back 2 px, then splits the screen width four ways with integer division, so a 1080
		// px screen gives (1080 - 2) / 4 = 269.
		item_wh = ((mContext.getResources().getDisplayMetrics().widthPixels - 2) / 4);
		layoutParams = new AbsListView.LayoutParams(item_wh, item_wh);
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Redraws every cell so the remove badges appear or hide to match the new mode.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}
	
	public List<Member> getData() {
		return mData;
	}

	@Override
	public void convert(CommonViewHolder holder, final Member t) {

		LinearLayout ll = (LinearLayout) holder
				.getView(R.id.ll_avatar_gallery_item);
		CircleImageView img = (CircleImageView) holder.getView(R.id.img_avatar);
		TextView tvRemove = (TextView) holder.getView(R.id.tv_message_count);
		TextView tvNickName = (TextView) holder.getView(R.id.tv_nickname);
		ll.setLayoutParams(layoutParams);

		int size = getCount();

		// Every position before the last is treated as a member, and the last position is always
		// the add button, whatever item sits there.
		if (holder.getmPosition() < size - 1) {//convert user's avatar and user icon
			if (!TextUtils.isEmpty(t.getIcon())) {
				ImageUtils.loadImage(img, t.getIcon());
			} else {
				img.setImageResource(R.drawable.default_avatar);
			}
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onAddClickListener != null) {
						onAddClickListener.onAvatarClick(t.getId());
					}
				}
			});
			if (isEdit) {
				// The signed-in user never gets a remove badge on their own avatar, even in edit
				// mode.
				if (t.getId() == ChengXieApp.userInfo.getId()) {
					tvRemove.setVisibility(View.GONE);
				} else {
					tvRemove.setVisibility(View.VISIBLE);
				}
			} else {
				tvRemove.setVisibility(View.GONE);
			}
			tvRemove.setBackgroundResource(R.drawable.red_dot_remove);
			tvRemove.setText("");
			// The click handler reads the id back from this tag, so it removes the member the view
			// currently shows.
			tvRemove.setTag(t.getId());
			tvRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<Long> memberIds = new ArrayList<Long>();
					memberIds.add((Long) v.getTag());

					if (showType == 0) {
						new RemoveMember(communeId, memberIds).execute();
					} else if (showType == 1) {

						// Collects every non-null member except the tapped one, so the request
						// carries the whole remaining list; with members 7, 8 and 9, tapping 8
						// sends [7, 9].
						ArrayList<Long> attentionIds = new ArrayList<Long>();
						for (Member member : mData) {
							if (null != member) {
								if (memberIds.get(0) != member.getId()) {
									attentionIds.add(member.getId());
								}
							}
						}
						new SetAttentionsTask(communeId, attentionIds).execute();

					}
				}
			});

			tvNickName.setText(t.getCommentName());

		} else if (holder.getmPosition() == size - 1) {// when convert the end item the icon for add the user in private community
			ImageUtils.loadImage(img, null);
			img.setImageResource(R.drawable.add_circle);

			tvRemove.setVisibility(View.GONE);
			tvNickName.setText("");

			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onAddClickListener != null) {
						onAddClickListener.onAddClick();
					}
				}
			});
		}
	}

	/**
	 * Calls removeMember off the UI thread and creates the service lazily on first use, then
	 * reports the result on the UI thread.
	 */
	private class RemoveMember extends AsyncTask<Long, Boolean, ApiResponse<?>> {

		private Long communeId;
		private ArrayList<Long> memberIds;
		private CommuneService mCommuneService;

		public RemoveMember(Long communeId, ArrayList<Long> memberIds) {
			this.communeId = communeId;
			this.memberIds = memberIds;
		}

		@Override
		protected ApiResponse<?> doInBackground(Long... params) {
			if (null == mCommuneService) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.removeMember(communeId, memberIds);
		}

		@Override
		protected void onPostExecute(ApiResponse<?> response) {
			if (null != response) {
				// Only the string code "200" counts as success; any other code shows the failure
				// toast and leaves the list unchanged.
				if ("200".equals(response.getCode())) {// remove successful
					ToastUtils.showShort(mContext.getApplicationContext(), R.string.toast_remove_member_success);
					// Removes only the first item whose id matches the single requested id, then
					// redraws and stops; if nothing matches, the list is not redrawn.
					int size = CommuneMemberSetAdapter.this.getCount();
					for (int i = 0; i < size; i++) {
						Member cMember = CommuneMemberSetAdapter.this.getItem(i);
						if (cMember.getId() == memberIds.get(0)) {
							CommuneMemberSetAdapter.this.mData.remove(i);
							notifyDataSetChanged();
							return;
						}
					}
				} else {// remove failed
					ToastUtils.showShort(mContext.getApplicationContext(), R.string.toast_remove_member_failed);
				}
			} else {
				ToastUtils.showShort(mContext.getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

	/**
	 * Sends attentionIds through addAttentions as the commune's attention list, then mirrors that
	 * list locally if the call succeeds.
	 */
	public class SetAttentionsTask extends
			AsyncTask<Long, Boolean, ApiResponse> {
		private CommuneService mCommuneService;
		private Long communeId;
		private ArrayList<Long> attentionIds;

		public SetAttentionsTask(Long communeId,
				ArrayList<Long> attentionIds) {
			this.communeId = communeId;
			this.attentionIds = attentionIds;
		}

		@Override
		protected ApiResponse doInBackground(Long... params) {
			if (null == mCommuneService)
				mCommuneService = new CommuneService();
			return mCommuneService.addAttentions(
					this.communeId, this.attentionIds);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (null != response) {
				if ("200".equals(response.getCode())) {// set attentions
					ToastUtils.showShort(mContext,
							R.string.toast_dis_attent_success);
					// Rebuilds the list in the order of attentionIds, taking the first member that
					// matches each id. It then appends null so the final grid cell is again the
					// add button.
					ArrayList<Member> memberlist = new ArrayList<Member>();
					for (Long attentionId : this.attentionIds) {
						for (Member member : mData) {
							if (null != member
									&& attentionId == member.getId()) {
								memberlist.add(member);
								break;
							}
						}
					}
					mData.clear();
					mData.addAll(memberlist);
					mData.add(null);
					notifyDataSetChanged();
				} else {// set failed
					ToastUtils.showShort(mContext,
							R.string.toast_dis_attent_failed);
				}
			} else {
				ToastUtils.showShort(mContext, R.string.toast_server_error);
			}
		}
	}

}
