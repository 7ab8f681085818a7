/*
 * Builds the horizontal menu shown when the floating icon expands. It adds one vertical column per
 * ZwFloatItem, with the icon above the title, and routes a tap on a column to an
 * OnMenuClickListener with that column's index and title. All views are created once in the
 * constructor. The item list is not kept, so later changes to it do not alter the menu.
 */
package com.fenledor.mobile.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 浮标展开后的菜单：横向排列的菜单项，每项为图标和标题
 */
public class ZwFloatMenuView extends LinearLayout {

    /**
     * This class only ever calls onItemClick; dismiss is never invoked from here.
     */
    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    public ZwFloatMenuView(Context context, List<ZwFloatItem> items, Drawable bg, int bgColor, final OnMenuClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A supplied drawable takes precedence, and bgColor is applied only when bg is null.
        if (bg != null) {
            setBackground(bg);
        } else {
            setBackgroundColor(bgColor);
        }
        float density = context.getResources().getDisplayMetrics().density;
        // The padding is 6dp converted to pixels, e.g. 18 px at density 3.0; the same value also
        // spaces the columns apart horizontally.
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad, pad);
        // A null list still gives a styled, padded but empty menu.
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            // The index and item are copied into final locals so the anonymous click listener
            // below can capture them per column.
            final int position = i;
            final ZwFloatItem item = items.get(i);
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemView.setPadding(pad, 0, pad, 0);
            // The title is set as content description, which is how AfterLoginTest's item() finds
            // a column by its title.
            itemView.setContentDescription(item.getTitle());

            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.getIcon());
            // The icon is a 32dp square, e.g. 96 px at density 3.0.
            int size = (int) (32 * density);
            itemView.addView(icon, new LayoutParams(size, size));

            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            title.setTextSize(12);
            itemView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the columns are still built, but taps do nothing.
                    if (listener != null) {
                        listener.onItemClick(position, item.getTitle());
                    }
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
