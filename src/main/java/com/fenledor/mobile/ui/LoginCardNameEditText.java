/*
 * EditText for a real name, capped at 20 characters by a length filter that both constructors set.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 真实姓名输入框：最多20个字符
 */
public class LoginCardNameEditText extends EditText {

    public LoginCardNameEditText(Context context) {
        super(context);
        init();
    }

    public LoginCardNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setFilters replaces any earlier filter, such as a maxLength from XML, so this cap is the
        // only one.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }
}
