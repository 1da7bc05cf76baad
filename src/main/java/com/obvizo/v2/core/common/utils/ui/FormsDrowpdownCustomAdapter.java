/*
 * Styles every row the ArrayAdapter inflates, both the shown choice and those of the opened list,
 * by passing each through one method that sets colour, size, typeface, line mode and alignment
 * from the values fixed at construction. Rows that are not TextViews come back unchanged.
 */
package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Adapter of the forms' drop-down lists: each choice in the form's text colour, size and
 * typeface, on one line if asked, right-aligned for right-to-left sections.
 */
public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String> {

    private final int mTextColor;
    private final int mTextSize;
    private final Typeface mTypeface;
    private final boolean mIsSingleLine;
    private final boolean mIsRtl;

    /**
     * @param textViewResourceId layout of a choice, a TextView
     * @param textSize           in sp
     */
    public FormsDrowpdownCustomAdapter(Context context, int textViewResourceId, List<String> objects, int textColor, int textSize,
                                       Typeface typeface, boolean isSingleLine, boolean isRtl) {
        super(context, textViewResourceId, objects);
        mTextColor = textColor;
        mTextSize = textSize;
        mTypeface = typeface;
        mIsSingleLine = isSingleLine;
        mIsRtl = isRtl;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return style(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return style(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Recycled views come through here again, so every property is set on each call rather than
     * once.
     */
    private View style(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextColor(mTextColor);
            // A size of 0 or less keeps the size the row layout gives.
            if (mTextSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            }
            text.setTypeface(mTypeface);
            text.setSingleLine(mIsSingleLine);
            // The ellipsis is used only on one line; null turns it off for wrapped text.
            text.setEllipsize(mIsSingleLine ? TextUtils.TruncateAt.END : null);
            // END and START follow the view's layout direction, so with a left-to-right direction
            // mIsRtl puts the text on the right.
            text.setGravity((mIsRtl ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        }
        return view;
    }
}
