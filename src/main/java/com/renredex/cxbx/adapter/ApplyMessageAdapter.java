/*
 * Renders join requests as swipeable rows: each inflated row is wrapped in a SlideView that
 * carries its ViewHolder on its tag, and the row's look depends on the request status. Pending
 * requests (status 0) get a green approve button that reports the request's join id through
 * OnListJoinCallback, and approved ones (status 1) show who approved them. Deleting a row reports
 * the request id to the callback, then removes the entry from the caller's list in place and
 * redraws. The callback is optional: without one, approve clicks do nothing and delete only
 * removes the entry locally.
 */
package com.renredex.cxbx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.JoinRequest;
import com.renredex.cxbx.view.deletelistview.SlideView;

import java.util.List;

public class ApplyMessageAdapter extends BaseAdapter {


	private OnListJoinCallback mCallback;

	private List<JoinRequest> list;
	private Context mContext;

    /**
     * Role id of the viewing user; a value of 5 hides the approve button on pending requests.
     */
    private int currRoleId;
	public ApplyMessageAdapter(Context context, List<JoinRequest> list, int currRoleId) {
		this.mContext = context;
		this.list = list;
        this.currRoleId = currRoleId;
	}

    public void setOnListJoinCallback(OnListJoinCallback onListJoinCallback){
        this.mCallback = onListJoinCallback;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views handed back for recycling are the SlideViews built below, so the cast holds for
		// rows this adapter created.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {

			View itemView = LayoutInflater.from(mContext).inflate(R.layout.delete_listview_item_listview_delete, null);

			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SlideView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {

				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		final JoinRequest item = list.get(position);
		// Each request keeps a reference to the row now showing it, and the row is collapsed so a
		// recycled row never appears slid open.
		item.setSlideView(slideView);
		item.getSlideView().shrink();

        // Default background; only pending requests switch it to green below, and any status other
        // than 0 or 1 keeps it transparent.
        int colorId = R.color.transparent;
		// Text color is reset on every bind because approved rows turn it gray and a recycled view
		// would keep that.
		holder.status.setTextColor(mContext.getResources().getColor(R.color.white));
		holder.title.setText(item.getNickName());
		// Process time is a string of epoch milliseconds; a non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		if(item.getProcessTime() != null && item.getProcessTime().length() > 0){
			holder.time.setText(DateHelper.getTimeFromMillisecond(mContext, Long.parseLong(item.getProcessTime())));
		}

		if( !TextUtils.isEmpty(item.getIcon())){
			ImageUtils.loadImage( holder.icon,item.getIcon());
		}else{
			holder.icon.setImageResource(R.drawable.default_avatar);
		}
		// Status 0 is pending: the status view becomes a green "pass" button, hidden altogether
		// when the viewer's role is 5.
		if(item.getStatus() == 0){
            colorId = R.color.green;
            holder.status.setText(mContext.getString(R.string.label_pass));
            holder.msg.setText(mContext.getResources().getString(R.string.label_apply_join));
            holder.passed.setVisibility(View.GONE);
            if ( currRoleId == 5){
                holder.status.setVisibility(View.GONE);
            }
		}else if(1 == item.getStatus()){

            // Type 2 marks a face-to-face approval; otherwise the approver reads as "you" when the
            // commune admin id matches the logged-in user, else the admin's name, or a generic
            // label when that name is empty.
            if (item.getType() == 2){
                holder.msg.setText(mContext.getString(R.string.label_approve_f2f));
            }else if(item.getCommuneAdmin() == ChengXieApp.userInfo.getId()){
                holder.msg.setText(String.format(mContext.getString(R.string.label_approve_man),
                        mContext.getString(R.string.label_you2)));
            } else {
                String adminName = item.getCommuneAdminName();
                if(!TextUtils.isEmpty(adminName)){
                    holder.msg.setText(String.format(mContext.getString(R.string.label_approve_man), item.getCommuneAdminName()));
                }else{
                    holder.msg.setText(String.format(mContext.getString(R.string.label_approve_man), mContext.getString(R.string.label_other_admin)));
                }
            }

			holder.status.setText(mContext.getString(R.string.label_passed));
			holder.status.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			holder.status.setVisibility(View.VISIBLE);
			holder.passed.setVisibility(View.VISIBLE);
            holder.llApprove.setVisibility(View.VISIBLE);
		}
		holder.status.setBackgroundResource(colorId);
		// Only pending requests get a click handler; other statuses clear it so a recycled row
		// does not keep an earlier approve action.
		if(item.getStatus() == 0){
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCallback != null){
						Log.i("gbb","MMM-----------------JoinRequestId="+item.getJoinRequestId());
						Log.i("gbb","MMM-----------------id="+item.getId());
						mCallback.onApproveClick(item.getJoinRequestId());
					}
				}
			});
		}else{
			holder.status.setOnClickListener(null);
		}

		// The position is captured at bind time; removing shifts later entries down, and
		// notifyDataSetChanged rebinds the visible rows so each handler gets its new position.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCallback != null){
                    mCallback.onDeleteClick(item.getId());
				}
				list.remove(position);
				notifyDataSetChanged();
			}
		});

		
		return slideView;
	}






	/**
	 * Holds the row's views, looked up once per new SlideView and reused whenever that row is
	 * recycled.
	 */
	private static class ViewHolder {


        public TextView title;
        public TextView msg;
        public TextView time;
        public TextView status;


        public CircleImageView icon;

		public ViewGroup deleteHolder;

        private LinearLayout llApprove;

        private ImageView passed;

		ViewHolder(View view) {
            icon = (CircleImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);

            msg = (TextView) view.findViewById(R.id.msg);

            time = (TextView) view.findViewById(R.id.time);

            status = (TextView) view.findViewById(R.id.tv_status);

			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

            passed = (ImageView) view.findViewById(R.id.iv_pass);

            llApprove = (LinearLayout)view.findViewById(R.id.ll_approve);
		}
	}
	/**
	 * Approve passes the request's join id, while delete passes its own id; these are two
	 * different fields of JoinRequest.
	 */
	public interface OnListJoinCallback {
        void onApproveClick(long joinId);
        void onDeleteClick(long id);
	}
	
	
}
