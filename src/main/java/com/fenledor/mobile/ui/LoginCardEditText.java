/*
 * EditText for an ID-card number of at most 18 characters that accepts only digits and X in either
 * case. Both constructors apply this through init.
 */
package com.fenledor.mobile.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 身份证号输入框：最多18位，只能输入数字和X
 */
public class LoginCardEditText extends EditText {

    public LoginCardEditText(Context context) {
        super(context);
        init();
    }

    public LoginCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The same DigitsKeyListener serves as the key listener and, below, as an input filter.
        DigitsKeyListener digits = DigitsKeyListener.getInstance("0123456789Xx");
        // setFilters replaces any filters set earlier, such as a maxLength from XML, so only these
        // two apply.
        setKeyListener(digits);
        // 键盘输入与 setText/粘贴都经过同样的过滤
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), digits});
    }
}
