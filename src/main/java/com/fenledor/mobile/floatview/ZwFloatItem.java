/*
 * Immutable value for one float menu entry. All five values are fixed in the constructor and only
 * read back through getters. The colors are packed int values, and dotNum is kept as text rather
 * than a number.
 */
package com.fenledor.mobile.floatview;

import android.graphics.Bitmap;

/**
 * 浮标菜单项：标题、字体色、选中色、图标、角标
 */
public class ZwFloatItem {

    private String title;
    private int titleColor;
    private int selectedColor;
    private Bitmap icon;
    private String dotNum;

    public ZwFloatItem(String title, int titleColor, int selectedColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.selectedColor = selectedColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getDotNum() {
        return dotNum;
    }
}
