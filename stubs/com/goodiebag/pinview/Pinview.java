/*
 * Stand-in for the PIN entry view of the com.goodiebag.pinview library, which no registry here
 * serves: one numeric input field whose getValue() returns the digits typed.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class Pinview extends EditText {

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public String getValue() {
        return getText().toString();
    }
}
