/*
 * Adds no behavior of its own: the three constructors forward to AppCompatEditText, so the view
 * can be built from code, inflated from XML, or given a default style attribute.
 */
package com.fenvedex.saaspass.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The e-mail field of the company registration screen: an EditText whose right compound drawable
 * the screen uses as the button that opens the e-mail picker.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
