/*
 * Shows a grid of invoice images and handles deleting them and adding new ones. Each item is a
 * local path or an http URL, and a null item stands for the add tile. The overridden
 * notifyDataSetChanged adds or drops the trailing null according to list size. Tapping the add
 * tile offers a choice between the gallery and the camera. Both are started on the given activity
 * with startActivityForResult, so their results return there under request codes 100 and 5.
 */
package com.renredex.cxbx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.ActionSheetDialog;
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.ChoiceInvoiceGroupActivity;
import com.renredex.cxbx.activity.EditInvoiceActivity;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.helper.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditInvoiceAdapter extends CommonAdapter<String> {

	private FrameLayout.LayoutParams layoutParams;
	private int item_wh;

	private boolean isEdit = false;

	private Activity activity;

	public EditInvoiceAdapter(Context mContext, Activity activity,
			List<String> mData, boolean isEdit) {
		super(mContext, mData, R.layout.edit_invoice_item);
		this.isEdit = isEdit;
		this.activity = activity;
		// Leaves room for 12 dp margins on each side of four cells (96 dp in all); if 96 dp is 288
		// px, a 1080 px screen gives (1080 - 288) / 4 = 198 px cells.
		item_wh = (DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(
				mContext, 24 * 4)) / 4;
		layoutParams = new FrameLayout.LayoutParams(item_wh, item_wh);
		layoutParams.bottomMargin = DisplayUtils.dip2px(mContext, 12);
		layoutParams.topMargin = DisplayUtils.dip2px(mContext, 12);
		layoutParams.leftMargin = DisplayUtils.dip2px(mContext, 12);
		layoutParams.rightMargin = DisplayUtils.dip2px(mContext, 12);
		// Applies the add-tile rule to the initial list.
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}

	public List<String> getData() {
		return mData;
	}

	public void setData(List<String> list) {
		// Replaces the list and then applies the add-tile rule to the new one.
		this.mData = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Lists of 1 to 3 items with a non-null last item get a null appended, so [a, b, c]
		// becomes [a, b, c, null]. Lists longer than 4 that end in null lose that null, so [a, b,
		// c, d, null] becomes [a, b, c, d]. An empty list, or a list of exactly 4 items, is left
		// as it is.
		if (mData != null && mData.size() > 0) {
			if (mData.size() <= 3 && mData.get(mData.size() - 1) != null) {
				mData.add(null);
			} else if (mData.size() > 4 && mData.get(mData.size() - 1) == null) {
				mData.remove(mData.size() - 1);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void convert(CommonViewHolder holder, final String t) {
		ImageView ivInvoice = (ImageView) holder
				.getView(R.id.iv_invoice);
		ivInvoice.setLayoutParams(layoutParams);
		ImageView ivDelete = (ImageView) holder.getView(R.id.iv_delete);

		System.out.println(t + " ");
		if (t != null) {// convert the invoice image

			if (!t.startsWith("http")) {
				ImageUtils.loadImage(ivInvoice, "file://" + t);
				super.notifyDataSetChanged();
			} else {
				ImageUtils.loadImage(ivInvoice, t);
			}
			ivInvoice.setOnClickListener(null);
			if (isEdit) {
				ivDelete.setVisibility(View.VISIBLE);
			} else {
				ivDelete.setVisibility(View.GONE);
			}
			ivDelete.setTag(t);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = (String) v.getTag();
					// Removes the first entry equal to the tagged path; the override then appends
					// the add tile again if 3 or fewer items remain.
					mData.remove(path);
					notifyDataSetChanged();
				}
			});

		} else {// when convert the end item the icon for adding an invoice
			ivInvoice.setImageResource(R.drawable.add_circle);
			ivDelete.setOnClickListener(null);
			ivDelete.setVisibility(View.GONE);
			ivInvoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the picker sheet only while fewer than 5 items are listed; otherwise
					// it shows the size-limit toast.
					if (getCount() < 5) {
						new ActionSheetDialog(activity)
								.builder()
								.setCancelable(true)
								.setCanceledOnTouchOutside(true)
								.addSheetItem(
										activity.getString(R.string.label_choose_from_the_gallery),
										ActionSheetDialog.SheetItemColor.Black,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												// 从相册
												openGallery();
											}
										})
								.addSheetItem(
										activity.getString(R.string.label_take_photo),
										ActionSheetDialog.SheetItemColor.Black,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												// 拍照
												takePhoto();
											}
										}).show();
					} else {
						ToastUtils
								.showShort(
										mContext,
										mContext.getResources().getString(
												R.string.label_invoice_size5));
					}
				}
			});
		}

	}

	protected void takePhoto() {
		// 拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Keeps the output URI in EditInvoiceActivity's static field so the activity can find the
		// photo when the camera returns. The file goes in the SD-card image directory and is named
		// from DateHelper.getStringDate2() plus .jpg.
		EditInvoiceActivity.takePhotoUri = Uri.fromFile(new File(Constants.SdCard
				.getImageDir(), DateHelper.getStringDate2() + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, EditInvoiceActivity.takePhotoUri);
		activity.startActivityForResult(intent, 5);
	}

	private void openGallery() {
		Intent intentImage = new Intent(activity,
				ChoiceInvoiceGroupActivity.class);
		ArrayList<String> pathList = new ArrayList<String>();
		pathList.addAll(mData);
		// Strips the trailing add-tile null so the picker receives only real paths under the
		// "invoiceslist.choice" extra.
		if (pathList.size() > 0 && pathList.get(pathList.size() - 1) == null) {
			pathList.remove(pathList.size() - 1);
		}
		intentImage.putStringArrayListExtra("invoiceslist.choice", pathList);
		activity.startActivityForResult(intentImage, 100);
	}

}
