/*
 * Shows local images as square grid cells with a check mark and lets the user pick up to four,
 * keeping the picked paths in choicePath, a list supplied by the caller and changed in place. Each
 * cell's image loads through BitmapUtils: a bitmap returned at once is set directly; otherwise the
 * callback finds the cell again by its path tag in the grid. Selection is also kept in each
 * ImageBean's flag, which decides the mark drawn on every bind.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.torviro.mobile.helper.ToastUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.BitmapUtils;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class ChoiceInvoiceAdapter extends CommonAdapter<ImageBean> {

	private ArrayList<String> choicePath;
	private GridView gridView;
	private int HW;

	public ChoiceInvoiceAdapter(Context context, List<ImageBean> data,
                                ArrayList<String> choicePath, GridView g) {
		super(context, data, R.layout.choice_invoice_item);
		// Cell side is a third of the screen width minus 3dp in pixels; for example, on a
		// 1080-pixel-wide screen where 3dp is 9 px, 360 - 9 = 351.
		HW = DisplayUtils.getScreenWidth(context)/3 - DisplayUtils.dip2px(context, 3);
		this.choicePath = choicePath;
		gridView = g;
	}

	@Override
	public void convert(CommonViewHolder holder, final ImageBean t) {
		FrameLayout fl_wrap = (FrameLayout) holder.getView(R.id.choice_item_fl);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(HW, HW);
		
		ImageView imageView = (ImageView) holder.getView(R.id.choice_item_iv);
		
		imageView.setLayoutParams(fl);
		
		String path = t.getImage_path();

		// The path tag lets the delayed callback find this ImageView; a recycled cell takes the
		// new path, so a late bitmap for the old path finds no matching view.
		imageView.setTag(path);
		Bitmap bitmap = BitmapUtils.getUtils().loadNativeImage(path,
				new BitmapUtils.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
						if(bitmap != null && mImageView != null){
							mImageView.setImageBitmap(bitmap);
						}

					}
				});
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			// Clearing the bitmap stops a recycled cell from showing the previous image while the
			// new one loads.
			imageView.setImageBitmap(null);
		}
		
		final ImageView box = (ImageView) holder.getView(R.id.choice_item_checkbox);
		
		box.setImageResource(t.isSeleted()?R.drawable.ic_checked_mark:R.drawable.ic_unchecked_mark);
		
		fl_wrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the cap only new picks are refused with a toast; deselecting an already
				// chosen image still goes through.
				if(isMax() && !t.isSeleted()){
					ToastUtils.showShort(mContext, R.string.toast_max_invoice);
				}else{
					
					// Flag, path list and mark are updated together, and the mark is changed
					// directly on this view rather than through a redraw.
					if(t.isSeleted()){
						t.setSeleted(false);
						choicePath.remove(t.getImage_path());
						box.setImageResource(R.drawable.ic_unchecked_mark);
					}else{
						box.setImageResource(R.drawable.ic_checked_mark);
						addAnimation(box);
						t.setSeleted(true);
						choicePath.add(t.getImage_path());
					}	
				}
			}
		});

	}
	
	/**
	 * True only when exactly four paths are held.
	 */
	private boolean isMax(){
		return 4 == choicePath.size();
	}
	
	public ArrayList<String> seletedPath(){
		return choicePath;
	}

	/**
	 * Scales the view on both axes from 0.5 up past full size to 1.3 and back down to 1.0 over 150
	 * ms, giving a short pop.
	 */
	private void addAnimation(View view) {
		float [] vaules = new float []{0.5f, 0.6f, 0.7f, 0.8f,  0.9f,1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f,1.15f, 1.1f, 1.0f};
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

}
