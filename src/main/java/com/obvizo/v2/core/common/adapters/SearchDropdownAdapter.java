/*
 * Array adapter for a searchable dropdown. It reuses one inflated row layout, draws the first
 * entry in the caller's color and all later entries in black, and shows the placeholder text
 * instead of any entry equal to the localized "all" label.
 */
package com.obvizo.v2.core.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.List;

public class SearchDropdownAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private int mTextColor;
    private String mPlaceholder;

    public SearchDropdownAdapter(Context context, int resource, List<String> objects, int textColor, String placeholder) {
        super(context, resource, objects);
        this.mTextColor = textColor;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPlaceholder = placeholder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.search_custom_dropdown, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.spinner_dropdown_text);
        // Position 0 is the entry shown with the caller's color; for example, the entry at
        // position 3 is always drawn in black.
        if (position > 0) {
            tv.setTextColor(Color.BLACK);
        } else {
            tv.setTextColor(mTextColor);
        }
        String option = getItem(position);
        // An entry that matches Languages.getTabText("all") is replaced by mPlaceholder, so the
        // "all" choice reads as the placeholder.
        tv.setText(option.equals(Languages.getTabText("all")) ? mPlaceholder : option);

        ImageView arrowImg = convertView.findViewById(R.id.spinner_dropdown_image);
        // MULTIPLY blends the arrow image with the caller's color, so the tint follows the same
        // color used for the first entry.
        arrowImg.setColorFilter(mTextColor, PorterDuff.Mode.MULTIPLY);
        return convertView;
    }
}
