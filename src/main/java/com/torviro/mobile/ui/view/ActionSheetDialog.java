/*
 * Builds a bottom-anchored dialog entirely in code: a rounded white card that holds the option
 * rows, with a separate rounded cancel button below it. builder() must run first, because it
 * creates the dialog and the content container that setCancelable, setCanceledOnTouchOutside and
 * show dereference. addSheetItem only appends to a list and can be called at any time. show()
 * turns that list into rows separated by 1px dividers, and each row reports its add-order index to
 * its listener.
 */
package com.torviro.mobile.ui.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项菜单: 一组选项加一个取消按钮。
 *
 * <pre>
 * new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
 *         .addSheetItem(text, SheetItemColor.Black, listener).show();
 * </pre>
 */
public class ActionSheetDialog {

    /**
     * 选项文字颜色
     */
    public enum SheetItemColor {
        Black(Color.BLACK);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    /**
     * 选项点击监听
     */
    public interface OnSheetItemClickListener {
        /**
         * @param which 选项的位置 (从 0 开始)
         */
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    /**
     * Container that the option rows are rebuilt into on each show(); null until builder() runs.
     */
    private LinearLayout lLayoutContent;
    /**
     * Options in the order added; the index a row passes to onClick is its position here.
     */
    private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * 创建对话框, 其它方法都要在它之后调用
     */
    public ActionSheetDialog builder() {
        // dp() truncates the scaled value, e.g. 8dp at density 1.5 is 12px; this margin pads the
        // whole sheet and separates the cancel button from the card.
        int margin = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        lLayoutContent = new LinearLayout(context);
        lLayoutContent.setOrientation(LinearLayout.VERTICAL);
        lLayoutContent.setBackgroundDrawable(roundedWhite());
        root.addView(lLayoutContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The label comes from the platform's android.R.string.cancel, so it follows the system
        // language.
        TextView txtCancel = createItemView(context.getString(android.R.string.cancel), SheetItemColor.Black);
        txtCancel.setBackgroundDrawable(roundedWhite());
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; no sheet listener runs.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = margin;
        root.addView(txtCancel, cancelParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded corners and margins show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Bottom gravity together with MATCH_PARENT width makes the sheet span the full width
        // along the bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加一个选项, 点击后先关闭对话框再回调 listener
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Clearing first means repeated show() calls rebuild the rows rather than duplicate them,
        // and items added since the last show appear.
        lLayoutContent.removeAllViews();
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Dividers go only between rows, so three items produce two 1px lines.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFDDDDDD);
                lLayoutContent.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i);
            TextView textView = createItemView(sheetItem.name, sheetItem.color);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback lets the listener open another dialog or
                    // screen without this one still on top.
                    dialog.dismiss();
                    sheetItem.itemClickListener.onClick(index);
                }
            });
            lLayoutContent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        dialog.show();
    }

    private TextView createItemView(String text, SheetItemColor color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(color.color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private GradientDrawable roundedWhite() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    /**
     * Converts dp to px with the context's display density and drops the fraction; e.g. 48dp at
     * density 2.75 is 132px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }
}
