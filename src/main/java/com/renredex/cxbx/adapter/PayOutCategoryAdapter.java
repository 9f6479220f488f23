/*
 * Lists expense categories, each with an on/off checkbox. User toggles are reported through a
 * listener, and the host can remove or insert categories in place.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.Category;

import java.util.List;

public class PayOutCategoryAdapter extends CommonAdapter<Category> {
    public OnCategoryStatusChangeListener onCategoryStatusChangeListener;

    public PayOutCategoryAdapter(Context mContext, List<Category> mData) {
        super(mContext, mData, R.layout.layout_category_item);
    }

    @Override
    public void convert(CommonViewHolder holder, final Category category) {
        holder.setText(R.id.tv_category_name, category.getName());
        CheckBox cbStatus = holder.getView(R.id.cb_open);
        //点击时触发事件
        cbStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // A click arrives after the box has toggled, so this reads the new state: a box
                // that was off reports true.
                boolean isChecked = cb.isChecked();
                int categoryId = category.getId();
                // The listener must be set before any box is tapped, because it is called without
                // a null check.
                onCategoryStatusChangeListener.onCheckedChangeListener(categoryId, isChecked);
            }
        });
        // Status 0 shows the box off and any other value shows it on. Because this goes through
        // setChecked, it does not reach the click listener, so binding never reports a change.
        int status = category.getStatus();
        if (status == 0) {
            cbStatus.setChecked(false);
        } else {
            cbStatus.setChecked(true);
        }
    }


    public void remove(Category item) {
        if (mData != null) {
            mData.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * The index must lie between 0 and the list size, as List.add(int, E) requires, and both edits
     * redraw the list at once.
     */
    public void insert(Category item, int index) {
        if (mData != null) {
            mData.add(index, item);
            notifyDataSetChanged();
        }
    }

    public List<Category> getData() {
        return mData;
    }

    /**
     * 设置菜单项目开关发生变化时的监听器。
     */
    public void setOnCategoryStatusChangeListener(OnCategoryStatusChangeListener onCategoryStatusChangeListener) {
        this.onCategoryStatusChangeListener = onCategoryStatusChangeListener;
    }

    /**
     * 菜单项目开关发生变化时的监听器。
     */
    public interface OnCategoryStatusChangeListener {
        //菜单开关发生变化时的回调
        void onCheckedChangeListener(int categoryId, boolean isOpen);
    }

}
