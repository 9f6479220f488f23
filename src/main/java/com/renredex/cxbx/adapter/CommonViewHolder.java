/*
 * Caches the child views of one inflated list row so adapters can look each one up by id once and
 * then fill it through chained setters. The inflated row carries its holder as its tag.
 * getViewHolder reuses that holder when a recycled row is passed in, inflates only when none is,
 * and stores the current position either way. Every setter goes through getView, so findViewById
 * runs only on a view's first lookup and the SparseArray serves it after that.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ImageUtils;

public class CommonViewHolder {
    private SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private static CommonViewHolder holder;
    /**
     * All three click setters share this one field, so each call replaces the callback for every
     * view already wired on this holder; the listeners read it at click time.
     */
    public OnClickCallBack mOnClickListener;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // Inflated with a null root, so the parent argument goes unused and the layout root's
        // layout_ attributes are not applied.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        // getViewHolder relies on this tag to recover the holder when the row is recycled.
        mConvertView.setTag(this);
    }

    public static CommonViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder;
        // A non-null convertView must have been inflated by this class, because its tag is cast to
        // CommonViewHolder.
        if (convertView == null) {
            holder = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            CommonViewHolder.holder = (CommonViewHolder) convertView.getTag();
            // Overwritten because a recycled row may now show a different item.
            CommonViewHolder.holder.mPosition = position;
            holder = CommonViewHolder.holder;
        }
        return holder;
    }

    public int getmPosition() {
        return mPosition;
    }

    /**
     * The cast is unchecked, so a wrong view type fails with ClassCastException where the caller
     * assigns the result. An id missing from the row gives null, and it is looked up again on the
     * next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageButton(int viewId, int resId) {
        ImageButton ib = getView(viewId);
        ib.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView iv = getView(viewId);
        iv.setImageBitmap(bitmap);
        return this;
    }

    /**
     * A null or empty url falls back to default_avatar.
     */
    public CommonViewHolder setUserHead(int viewId, String url) {
        CircleImageView userHead = getView(viewId);
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.loadImage(userHead, url);
        } else {
            userHead.setImageResource(R.drawable.default_avatar);
        }
        return this;
    }

    public CommonViewHolder setUserHead(int viewId, int resId) {
        CircleImageView userHead = getView(viewId);
        userHead.setImageResource(resId);
        return this;
    }

    /**
     * False uses GONE, so the view also gives up its space in the layout.
     */
    public void setVisibility(int viewId, boolean isVisible) {
        View tv = getView(viewId);
        if (isVisible) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void setLinearLayoutVisibility(int viewId, boolean isVisible) {
        LinearLayout ll = getView(viewId);
        if (isVisible) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }
    }


    /**
     * The click is forwarded only while mOnClickListener is non-null; the view must be a TextView,
     * or the cast fails.
     */
    public CommonViewHolder setOnTextViewClickListener(int viewId, OnClickCallBack callBack) {
        mOnClickListener = callBack;
        TextView tv = getView(viewId);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });
        return this;
    }

    public CommonViewHolder setOnRelativeLayoutClickListener(int viewId, OnClickCallBack callBack) {
        mOnClickListener = callBack;
        RelativeLayout rl = getView(viewId);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });
        return this;
    }

    public CommonViewHolder setOnLinearLayoutClickListener(int viewId, OnClickCallBack callBack) {
        mOnClickListener = callBack;
        LinearLayout ll = getView(viewId);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });
        return this;
    }

    public interface OnClickCallBack{
        void onClick(View view);
    }
}
