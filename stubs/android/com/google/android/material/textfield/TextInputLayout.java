// Stand-in for Material Components' TextInputLayout (Google's Maven repository can't be reached
// here): a LinearLayout that holds the text field and shows the hint on it.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        return null;
    }

    public void setHint(CharSequence hint) {
        getEditText().setHint(hint);
    }
}
