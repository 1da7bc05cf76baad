/*
 * Hooks one TextWatcher to the material field's inner edit text at construction and hands the
 * whole text, as a String, to a single listener after each edit. The other two watcher callbacks
 * do nothing.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;

/**
 * Material text field that tells a listener its whole text after each change.
 */
public class GBListeningEditText extends GBMatEditText {

    /**
     * Told the field's text after each change.
     */
    public interface AfterTextChangedListener {
        void onTextChanged(String input);
    }

    /**
     * Null until set, and changes made meanwhile are dropped. Setting another listener replaces
     * this one.
     */
    private AfterTextChangedListener mAfterTextChangedListener;

    public GBListeningEditText(Context context) {
        this(context, null);
    }

    public GBListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAfterTextChangedListener != null) {
                    // toString() takes a copy of the text as it stands after this change, so the
                    // listener never holds the live Editable.
                    mAfterTextChangedListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setAfterTextChangedListener(AfterTextChangedListener listener) {
        mAfterTextChangedListener = listener;
    }
}
