/*
 * Shows invoice photos as square thumbnails, sized so four fit across the screen after a fixed
 * margin, and loads each image by URL.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torviro.mobile.helper.StringUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Invoice;

import java.util.List;

public class PayOutPhotoAdapter extends CommonAdapter<Invoice> {

    private int item_wh;
    private LinearLayout.LayoutParams layoutParams;

    public PayOutPhotoAdapter(Context mContext, List<Invoice> mData) {
        super(mContext, mData, R.layout.item_pay_out_photo);
        // A 116dp margin is taken from the screen width before dividing by four. If that margin is
        // 348px on a 1080px screen, each side is (1080 - 348) / 4 = 183px.
        item_wh = (DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 116.0F)) / 4;
        layoutParams = new LinearLayout.LayoutParams(item_wh, item_wh);

    }

    @Override
    public void convert(CommonViewHolder holder, Invoice result) {


        ImageView img = holder.getView(R.id.iv_photo);
        // Every cell shares the one params object built in the constructor.
        img.setLayoutParams(layoutParams);

        // An empty URL clears the cell and stops a load still running for it, so a recycled view
        // shows no earlier image.
        if (!StringUtils.IsNullOrEmpty(result.getImageUrl()))
            ImageUtils.loadImage(img, result.getImageUrl());
        else
            ImageUtils.loadImage(img, null);
    }
}
