/*
 * Shows an expense's invoice images in a swipeable zoom pager, along with the expense comment and
 * its like and comment counts. From this screen the user can like, comment, open the expense's
 * payout page, or save the current image to the device. onCreate wires the views, then initData
 * reads the expense and start position from the intent and starts GetPersonalExpInfoTask, whose
 * result is stored in mInvoiceDetail and passed to bindViews to build the pages and counters.
 * Likes and comments go through ReplyTask, which adjusts the counters on success; both tasks
 * answer a "401" code by running RefreshTokenTask with a fresh copy of themselves. mData and
 * mImageLoadSuccess are index-aligned lists shared by bindViews, the save button and onDestroy.
 */
package com.renredex.cxbx.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.StringUtils;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.ZoomImageView;
import com.torviro.mobile.ui.view.ZoomViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.PictureAdapter;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.PVManager;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ExpenseReply;
import com.renredex.cxbx.model.Feedback;
import com.renredex.cxbx.model.Invoice;
import com.renredex.cxbx.model.InvoiceDetail;
import com.renredex.cxbx.service.ExpenseService;
import com.renredex.cxbx.view.CommentDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PictureDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Replaced by the server's detail only on a "200" response with a result; the click, comment
	 * and save handlers all read the expense from it.
	 */
	private  InvoiceDetail mInvoiceDetail = new InvoiceDetail();
	private PictureAdapter mAdapter;
	private ZoomViewPager mViewPager;
	/**
	 * One zoom view per invoice that has an image URL, in page order; the pager adapter displays
	 * this same list.
	 */
	private ArrayList<ZoomImageView> mData;
	/**
	 * Parallel to mData: entry i becomes true once page i's image reports a completed load, and
	 * onDestroy reads it before recycling.
	 */
	private ArrayList<Boolean> mImageLoadSuccess;
	private TextView tvExpCause, tvCommentNum, tvLikeNum;
	private Expense selectedExpense;
	/**
	 * Page to show first, from the "position" extra, defaulting to 0; it indexes the reversed page
	 * order built in bindViews.
	 */
	private int selectedPosition;
	/**
	 * Seeded from the feedback list in bindViews and afterwards adjusted locally by ReplyTask
	 * rather than refetched.
	 */
	private int commentNum, likeNum;
	private ProgressDialog loadDialog;
	private CommentDialog mCommentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_detail);
		// initViews runs first so the text views and dialog that bindViews and the click handlers
		// use already exist.
		initViews();
		initData();
		initActionBar();
	}

	private void initViews() {
		mViewPager = (ZoomViewPager) findViewById(R.id.zoomViewPager);
		tvExpCause = (TextView) findViewById(R.id.tv_detail_summary);
		tvCommentNum = (TextView) findViewById(R.id.tv_label_comment);
		tvLikeNum = (TextView) findViewById(R.id.tv_label_like);

		mCommentDialog = new CommentDialog(this, R.style.addCommuneDialog);
		// Connectivity is checked here and again inside sendComment before a ReplyTask starts.
		mCommentDialog.setOnCommentDialogListener(new CommentDialog.OnCommentDialogListener() {
			@Override
			public void onDialogSend(String message) {
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					sendComment(message);
				} else
					ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
			}
		});

	}

	private void initData() {
		// Both lists are created before the network check, so they exist even offline, when the
		// save button and onDestroy still read mData.
		mData = new ArrayList<>();
		mImageLoadSuccess = new ArrayList<>();
		if (HttpUtils.isNetworkConnected(getApplicationContext())) {
			Bundle data = getIntent().getExtras();
			if (data != null) {
				selectedExpense = (Expense) getIntent().getSerializableExtra("expense");
				selectedPosition = getIntent().getIntExtra("position", 0);
				// The detail request runs only for a positive id; otherwise nothing loads and the
				// pager stays empty.
				if (selectedExpense.getId() > 0)
					new GetPersonalExpInfoTask(selectedExpense.getId()).execute();
				if (selectedExpense.getInvoices() != null) {
					// The pages themselves come from the detail response's invoice list, which
					// bindViews reverses separately.
					Collections.reverse(selectedExpense.getInvoices());
				}

			}
		} else
			ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
	}
	/**
	 * Both image lists fill only in URL order here; each view gets its mImageLoadSuccess entry
	 * when it is created, and its load callback sets that entry, so pager index i and
	 * mImageLoadSuccess index i line up whatever order the callbacks arrive in.
	 */
	private void bindViews(InvoiceDetail detail) {
		if(detail != null) {
			// Pages appear in reverse of the server order: invoices A, B, C become pages C, B, A,
			// so position 0 opens C.
			Collections.reverse(detail.getInvoice());
			for (Invoice invoice : detail.getInvoice()) {
				ZoomImageView image = new ZoomImageView(this);
				// Invoices with a null or empty URL get no page, so the page count can be smaller
				// than the invoice count.
				if (!StringUtils.IsNullOrEmpty(invoice.getImageUrl())) {
					// Captured before the add, so it equals the new page's index: after two pages
					// exist, the third gets index 2.
					final int index = mData.size();
					mImageLoadSuccess.add(false);
					// The page keeps its invoice's URL, which the save button reads.
					image.setTag(invoice.getImageUrl());
					ImageUtils.loadImage(image, invoice.getImageUrl(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							mImageLoadSuccess.set(index, false);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							mImageLoadSuccess.set(index, true);
						}
					});
					// Three pixels on each side leave a small gap between neighbouring pages.
					image.setPadding(3, 0, 3, 0);
					mData.add(image);
				}
			}
			mAdapter = new PictureAdapter();
			mAdapter.setData(mData);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(selectedPosition);
		}
		tvExpCause.setText(detail.getExpense().getComment());
		findViewById(R.id.ll_like).setOnClickListener(this);
		findViewById(R.id.ll_comment).setOnClickListener(this);
		findViewById(R.id.iv_finish).setOnClickListener(this);
		commentNum = 0;
		likeNum = 0;
		// Action 1 carries the like count and action 2 the comment count; other actions are
		// ignored, and a later entry with the same action overwrites an earlier one. For example,
		// [{1,5},{2,3}] gives 5 likes and 3 comments.
		for(Feedback fdb : detail.getFeedbacks()) {
			if(fdb.getAction() == 1)
				likeNum = fdb.getNum();
			else if(fdb.getAction() == 2)
				commentNum = fdb.getNum();
		}
		tvCommentNum.setText(getString(R.string.label_comment)+" "+commentNum);
		tvLikeNum.setText(getString(R.string.label_like)+" "+likeNum);
		// The title is set only for a positive time; otherwise it stays the empty string set in
		// initActionBar.
		if(detail.getExpense().getExpenseTime() > 0) {
			String time = DateHelper.getExpenseTime(detail.getExpense().getExpenseTime());
			setActionBarTitle(time);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks act only when the loaded expense's id is positive.
		if(mInvoiceDetail.getExpense().getId() > 0) {
			switch (v.getId()) {
				case R.id.ll_like:
					ExpenseReply lReply = new ExpenseReply();
					lReply.setId(mInvoiceDetail.getExpense().getId());
					// Type 1 is a like; the current approval flag is sent, and ReplyTask flips the
					// local flag when the server answers "200".
					lReply.setType(1);
					lReply.setIsApprove(mInvoiceDetail.getExpense().getIsApprove());	//标示用户是否已赞
					if(HttpUtils.isNetworkConnected(getApplicationContext())) {
						new ReplyTask(lReply).execute();
					}
					break;
				case R.id.ll_comment:
					mCommentDialog.showDialog();
					break;
				// Opens the payout detail page for this expense with role -1 and closes this
				// screen.
				case R.id.iv_finish: {
					Bundle data = new Bundle();
					data.putLong("communeId", mInvoiceDetail.getExpense().getCommuneId());
					data.putInt("roleId", -1);
					data.putSerializable("expenseId", mInvoiceDetail.getExpense().getId());
					ActivityUtils.openPage(getApplicationContext(), data, PayOutDetailActivity.class);
					finish();
				}break;
			}
		}
	}

	private void sendComment(String message) {
		// A null or empty message shows a toast and sends nothing; type 2 marks a comment.
		if(!StringUtils.IsNullOrEmpty(message)) {
			ExpenseReply cReply = new ExpenseReply();
			cReply.setId(mInvoiceDetail.getExpense().getId());
			cReply.setType(2);
			cReply.setComment(message);
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				new ReplyTask(cReply).execute();
			}
		}else {
			ToastUtils.showShort(getApplicationContext(), getString(R.string.label_comment_cant_empty));
		}
	}

	private void initActionBar() {
		// The title stays blank until bindViews sets the formatted expense time.
		setActionBarTitle("");
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);

		//保存
		setActionBarRightImageBtn(R.drawable.invoice_save);
		setOnRightImgBtnClickListener(new OnRightImgBtnClickListener() {
			@Override
			public void onRightImgBtnClick(View view) {
				// Saving requires a loaded expense and at least one page.
				if(mInvoiceDetail.getExpense() != null && mData.size() > 0) {
					ToastUtils.showShort(PictureDetailActivity.this, R.string.label_wait_save);
					//将网络图片下载到本地
					int pos = mViewPager.getCurrentItem();
					System.out.println(pos);
					// Invoices without an image URL get no page, so the URL is read off the page
					// itself, not off the invoice list at the pager index.
					String imageUrl = (String) mData.get(pos).getTag();
					saveImage(imageUrl);

					// The page-view event is sent as soon as the save starts, since saveImage
					// reports its outcome later, asynchronously.
					PVManager.send(PictureDetailActivity.this, "expense/saveInvoice");
				}else
					ToastUtils.showShort(PictureDetailActivity.this, R.string.toast_save_failed);
			}
		});
	}

	@Override
	protected void onDestroy() {
		int num = mData.size();
		for(int i = 0; i< num; i++){
			if(mData.get(i) != null && mData.get(i).getDrawable() != null) {
				Bitmap oldBitmap = ((BitmapDrawable) mData.get(i).getDrawable()).getBitmap();
				// The view drops its drawable before the bitmap is recycled, so it no longer holds
				// the recycled bitmap.
				mData.get(i).setImageDrawable(null);
				// A bitmap is recycled only when its load reported success, so a view whose
				// callback never arrived or failed keeps its bitmap.
				if(oldBitmap != null && mImageLoadSuccess.get(i))
					oldBitmap.recycle();
			}
		}
		super.onDestroy();
	}

	/**
	 * Shows a cancelable progress dialog, fetches the invoice detail for the given expense id in
	 * the background, then stores and binds it.
	 */
	public class GetPersonalExpInfoTask extends AsyncTask<Void, Void, ApiResponse<InvoiceDetail>> {
		private ExpenseService mExpenseService;
		private long expenseId;
		public GetPersonalExpInfoTask(long expId){
			this.expenseId = expId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = new ProgressDialog(PictureDetailActivity.this);
			loadDialog.setCancelable(true);
			// 设置setMessage 表示设置进度条的提示信息
			loadDialog.setMessage(PictureDetailActivity.this.getResources().getString(R.string.toast_loading));
			loadDialog.show();
		}

		@Override
		protected ApiResponse<InvoiceDetail> doInBackground(Void... params) {
			// The service is created lazily on the background thread, once per task instance.
			if(mExpenseService == null)
				mExpenseService = new ExpenseService();
			return mExpenseService.getInvoiceDetail(String.valueOf(expenseId), 1);
		}

		@Override
		protected void onPostExecute(ApiResponse<InvoiceDetail> result) {
			// The dialog is dismissed before any branch, so it closes on success, error codes and
			// a null response alike.
			loadDialog.dismiss();
			if(result != null){
				if(result.getResult() != null && "200".equals(result.getCode())) {
					mInvoiceDetail = result.getResult();
					bindViews(result.getResult());
				} else if("401".equals(result.getCode())) {
					// An AsyncTask can execute only once, so a new task with the same id is handed
					// to the token listener to run after the refresh.
					RefreshTokenTask task = new RefreshTokenTask(new OnTokenTimeOutListener(PictureDetailActivity.this, new GetPersonalExpInfoTask(expenseId)), PictureDetailActivity.this);
					task.execute();
				} else
					ToastUtils.showShort(getApplicationContext(), result.getMessage());
			}else
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
		}
	}

	/**
	 * Posts an ExpenseReply and updates the screen by type: 1 toggles the like, 2 counts a
	 * comment, and 3 and 4 only show a toast.
	 */
	public class ReplyTask extends AsyncTask<Void, Void, ApiResponse>{
		private ExpenseService mExpenseService;
		private ExpenseReply reply;
		public ReplyTask(ExpenseReply reply) {this.reply = reply;}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if(mExpenseService == null)
				mExpenseService = new ExpenseService();
			return mExpenseService.expenseReply(reply);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			if(result != null){
				if("200".equals(result.getCode())){
					if(1== reply.getType()) {//点赞
						// The flag toggles locally: from 1 it goes to 0 and likeNum drops, from 0
						// it goes to 1 and likeNum rises. For example, 5 likes with flag 0 become
						// flag 1 and 6 likes.
						mInvoiceDetail.getExpense().setIsApprove((mInvoiceDetail.getExpense().getIsApprove()==1) ? 0 : 1);
						if(mInvoiceDetail.getExpense().getIsApprove() == 0) {//取消赞
							ToastUtils.showShort(getApplicationContext(), R.string.label_like_cancel);
							likeNum--;
						}else {
							ToastUtils.showShort(getApplicationContext(), R.string.label_like_add);
							likeNum++;
						}
						tvLikeNum.setText(getString(R.string.label_like)+" "+likeNum);
					}
					else if(3 == reply.getType()) {
						ToastUtils.showShort(getApplicationContext(), R.string.label_question_add);
					} else if(2 == reply.getType()) {//评论
						ToastUtils.showShort(getApplicationContext(), R.string.label_comment_add);
						// Only the count changes here; the comment text itself is not shown on
						// this screen.
						commentNum++;
						tvCommentNum.setText(getString(R.string.label_comment)+" "+commentNum);
					}else if(4 == reply.getType()) {//拒绝报销
						ToastUtils.showShort(getApplicationContext(), R.string.label_reject_success);
					}
				}else if("401".equals(result.getCode())){
					// The retry gets a fresh ReplyTask carrying the same reply object, for the
					// same single-execution reason as the detail task.
					RefreshTokenTask task = new RefreshTokenTask(new OnTokenTimeOutListener(PictureDetailActivity.this, new ReplyTask(reply)), PictureDetailActivity.this);
					task.execute();
				}else
					ToastUtils.showShort(getApplicationContext(), R.string.label_comment_failed);
			}else
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
		}
	}

	/**
	 * For WeChat Moments and WeChat friends, adds a platform-specific suffix to the shared text
	 * and shares as a webpage; params for any other platform are left untouched.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String shareText = platform.getContext().getString(R.string.share_title);
			if (WechatMoments.NAME.equals(platform.getName())) {//分享到朋友圈
				shareText += platform.getContext().getString(R.string.share_to_wechatmoment);
				paramsToShare.setText(shareText);
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setUrl("http://www.share-site.example");
				paramsToShare.setImageUrl("http://res.share-logo.example/images/logo_share.png");
				paramsToShare.setTitle(shareText);
			}else if (Wechat.NAME.equals(platform.getName())) {//分享给朋友
				shareText += platform.getContext().getString(R.string.share_to_wechatfriends);
				paramsToShare.setText(shareText);
				paramsToShare.setText(shareText);
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl("http://res.share-logo.example/images/logo_share.png");
				paramsToShare.setTitleUrl("");
				paramsToShare.setSite(shareText);
				paramsToShare.setSiteUrl("http://www.share-site.example");
				paramsToShare.setUrl("http://www.share-site.example");
			}
		}

	}

	/**
	 * 保存图片到本地
	 */
	private void saveImage(final String path){
		// A throwaway ImageView is used only to get the bitmap from the xUtils loader, from its
		// cache or the network.
		ChengXieApp.bitmapUtils.display(new ImageView(PictureDetailActivity.this), path, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
				if(bitmap != null){
					// The name keeps the leading slash: a path ending in "/img/42.jpg" yields
					// "/42.jpg", which File joins under the image directory.
					String fileName = path.substring(path.lastIndexOf("/"));
					String filePath = Constants.SdCard.getImageDir();
					File destFile = new File(filePath, fileName);
					// An existing file with that name is not overwritten; the user is told the
					// image is already saved.
					if(destFile.exists()){
						ToastUtils.showShort(PictureDetailActivity.this, R.string.toast_save);
					}else{
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(destFile);
							// Always written as JPEG at quality 100, whatever the source format.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							ToastUtils.showShort(PictureDetailActivity.this, R.string.toast_save_success);
							// The gallery is updated only after a successful write, so the new
							// file shows up there.
							ImageUtils.updateGrally(PictureDetailActivity.this, Uri.fromFile(destFile));
						} catch (Exception e) {
							ToastUtils.showShort(PictureDetailActivity.this, R.string.toast_save_failed);
						} finally {
							if(fos != null) {
								try {
									fos.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							// The bitmap is recycled in the finally block, so this happens after
							// the write whether or not it succeeded.
							bitmap.recycle();
						}
					}
				}else
					ToastUtils.showShort(PictureDetailActivity.this, R.string.toast_save_failed);
			}

			@Override
			public void onLoadFailed(View view, String s, Drawable drawable) {
				ToastUtils.showShort(PictureDetailActivity.this, R.string.toast_save_failed);
			}
		});
	}
}
