/*
 * Shows image folders as grid cells, each using the folder's first image as its cover, with a
 * caption of the folder path and its image count. Cell size is fixed at construction. Cover
 * bitmaps load through BitmapUtils, and a late-arriving image is placed by finding the cell tagged
 * with its path.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.BitmapUtils;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.model.ImageGroup;

import java.util.List;

public class ChoiceInvoiceGroupAdapter extends CommonAdapter<ImageGroup> {

    private GridView gridView;
    private int W;
    private int H;

    public ChoiceInvoiceGroupAdapter(Context context, List<ImageGroup> data, GridView g) {
        super(context, data, R.layout.choice_invoice_group_item);
        W = DisplayUtils.getScreenWidth(context) / 3 - DisplayUtils.dip2px(context, 3);
        // Height is four thirds of the width, divided first in integers: a width of 351 gives 351
        // / 3 = 117, times 4 = 468.
        H = W / 3 * 4;
        gridView = g;
    }

    @Override
    public void convert(CommonViewHolder holder, final ImageGroup t) {
        LinearLayout fl_wrap = (LinearLayout) holder.getView(R.id.choice_item_fl);
        // The outer LinearLayout is the grid cell itself, so it takes AbsListView layout params.
        AbsListView.LayoutParams fl = new AbsListView.LayoutParams(W, H);

        fl_wrap.setLayoutParams(fl);

        ImageView imageView = (ImageView) holder.getView(R.id.choice_item_iv);

        // The cover is always the group's first image; a group with no images would make get(0)
        // fail.
        String path = t.getImageBeans().get(0).getImage_path();

        imageView.setTag(path);
        Bitmap bitmap = BitmapUtils.getUtils().loadNativeImage(path,
                new BitmapUtils.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }

                    }
                });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(null);
        }
        TextView tv = (TextView) holder.getView(R.id.choice_item_tv);

        // A group whose path is Camera with 12 images reads "Camera(12)".
        tv.setText(t.getPath() + "(" + t.getCount() + ")");
    }

}
