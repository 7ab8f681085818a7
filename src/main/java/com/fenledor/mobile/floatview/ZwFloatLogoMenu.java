/*
 * Adds a 48dp logo ImageView to the activity's content FrameLayout and opens or closes a
 * ZwFloatMenuView beside it on each click. Instances come only from Builder.showWithListener,
 * which both builds the menu and shows the logo, so the builder must have an activity first.
 * isOpen, logoView and menuView track what is attached. Each opening creates a fresh menu view and
 * each closing removes it. destroyFloat detaches both views and resets that state.
 */
package com.fenledor.mobile.floatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球：贴在游戏界面左侧的logo，点击展开或收起菜单
 */
public class ZwFloatLogoMenu {

    private Activity activity;
    private Bitmap logo;
    private int backMenuColor;
    private Drawable bgDrawable;
    private List<ZwFloatItem> floatItems;
    /**
     * 0 places the logo and menu on the left edge; any other value places them on the right.
     */
    private int defaultLocation;
    private ZwFloatMenuView.OnMenuClickListener listener;

    private ImageView logoView;
    private ZwFloatMenuView menuView;
    /**
     * True while menuView is attached. It is flipped in openOrCloseMenu and reset by destroyFloat.
     */
    private boolean isOpen;

    private ZwFloatLogoMenu(Builder builder) {
        this.activity = builder.activity;
        this.logo = builder.logo;
        this.backMenuColor = builder.backMenuColor;
        this.bgDrawable = builder.bgDrawable;
        this.floatItems = builder.floatItems;
        this.defaultLocation = builder.defaultLocation;
        this.listener = builder.listener;
    }

    private FrameLayout getContent() {
        // Returns the FrameLayout that holds the activity's content, or null if it isn't found;
        // show and openOrCloseMenu check for null.
        return activity.findViewById(android.R.id.content);
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. For example, 48 at density 2.0 gives 96 pixels, and
        // 52 at density 1.5 gives 78.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private int gravity() {
        // Always centered vertically; the horizontal side comes from defaultLocation.
        return (defaultLocation == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
    }

    private void show() {
        FrameLayout content = getContent();
        // Without a content view, show logs and returns, so logoView stays null and destroyFloat
        // later has nothing to remove.
        if (content == null) {
            Log.e("fenledor", "float view: no content view");
            return;
        }
        logoView = new ImageView(activity);
        logoView.setTag("fenledor_float_logo");
        logoView.setImageBitmap(logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseMenu();
            }
        });
        content.addView(logoView, new FrameLayout.LayoutParams(dp(48), dp(48), gravity()));
    }

    /**
     * 展开或收起菜单
     */
    public void openOrCloseMenu() {
        FrameLayout content = getContent();
        if (content == null) return;
        // Closing drops the view, so the next opening builds a new ZwFloatMenuView from
        // floatItems. listener.dismiss is called only when closing.
        if (isOpen) {
            isOpen = false;
            if (menuView != null) {
                content.removeView(menuView);
                menuView = null;
            }
            if (listener != null) {
                listener.dismiss();
            }
        } else {
            isOpen = true;
            menuView = new ZwFloatMenuView(activity, floatItems, bgDrawable, backMenuColor, listener);
            menuView.setTag("fenledor_float_menu");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity());
            if (defaultLocation == 0) {
                // 52dp is the 48dp logo plus a 4dp gap, so the menu sits beside the logo on the
                // same side. At density 3.0 this is a 156-pixel margin.
                lp.leftMargin = dp(52);
            } else {
                lp.rightMargin = dp(52);
            }
            content.addView(menuView, lp);
        }
    }

    /**
     * 移除悬浮球和菜单
     */
    public void destroyFloat() {
        FrameLayout content = getContent();
        // The references and isOpen are reset even when the content is gone, so a new logo starts
        // closed.
        if (content != null) {
            if (menuView != null) content.removeView(menuView);
            if (logoView != null) content.removeView(logoView);
        }
        menuView = null;
        logoView = null;
        isOpen = false;
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        /**
         * Opaque ARGB color, used when backMenuColor is never called.
         */
        private int backMenuColor = 0xFFE4E3E1;
        private Drawable bgDrawable;
        /**
         * Starts empty so a menu built without setFloatItems has no entries rather than a null
         * list. setFloatItems can still replace it with null.
         */
        private List<ZwFloatItem> floatItems = new ArrayList<>();
        /**
         * Defaults to 0, which puts the logo on the left.
         */
        private int defaultLocation;
        private ZwFloatMenuView.OnMenuClickListener listener;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /**
         * Accepts the flag for chaining but stores nothing, so it has no effect on the menu.
         */
        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            return this;
        }

        public Builder backMenuColor(int color) {
            this.backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            this.bgDrawable = drawable;
            return this;
        }

        public Builder setFloatItems(List<ZwFloatItem> items) {
            this.floatItems = items;
            return this;
        }

        public Builder defaultLocation(int location) {
            this.defaultLocation = location;
            return this;
        }

        /**
         * Like drawCicleMenuBg, this keeps nothing and only returns the builder.
         */
        public Builder drawRedPointNum(boolean draw) {
            return this;
        }

        /**
         * Final step: it stores the listener, builds the menu and adds the logo at once.
         * withActivity must have been called, because show reads the activity's content view.
         */
        public ZwFloatLogoMenu showWithListener(ZwFloatMenuView.OnMenuClickListener listener) {
            this.listener = listener;
            ZwFloatLogoMenu menu = new ZwFloatLogoMenu(this);
            menu.show();
            return menu;
        }
    }
}
