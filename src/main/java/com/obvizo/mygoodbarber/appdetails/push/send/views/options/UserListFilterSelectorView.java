/*
 * Builds a dropdown filter control from an inflated layout holding a custom spinner and an adapter
 * that keeps its own string options and a separately tracked selected value. Callers reach both
 * through the getters, load options with setValues, mark the choice with setSelectedValue and
 * drive the arrow with updateArrowState. The collapsed row always shows the selected value, while
 * each dropdown row shows its own option, tinted when it equals that value.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.ArrayList;
import java.util.List;

public class UserListFilterSelectorView extends RelativeLayout {

    private UserListCustomSpinner mFiltersSpinner;
    private SpinnerArrayAdapter mSpinnerAdapter;

    public UserListFilterSelectorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public UserListFilterSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public UserListFilterSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    /**
     * Runs from every constructor, so the spinner and its adapter exist, and the getters return
     * them, as soon as the view is built.
     */
    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_list_filters_dropdown, this, true);
        mFiltersSpinner = findViewById(R.id.filter_spinner);
        mFiltersSpinner.setPopupBackgroundDrawable(null);
        mSpinnerAdapter = new SpinnerArrayAdapter(getContext());
        mFiltersSpinner.setAdapter(mSpinnerAdapter);
    }

    /**
     * Data lives in listValues, not in ArrayAdapter's own storage. getItem and getCount read that
     * list, so options must go through setValues rather than the inherited add methods.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String> {

        private List<String> listValues;
        private String selectedValue;
        /**
         * Arrow of the last collapsed view bound in getView; null until getView first runs.
         */
        private ImageView mArrowIcon;

        public SpinnerArrayAdapter(@NonNull Context context) {
            super(context, R.layout.mygb_push_list_filter_select_view);
            setDropDownViewResource(R.layout.mygb_push_list_filter_dropdown);
            listValues = new ArrayList<>();
        }

        /**
         * Keeps the caller's list itself, not a copy, so the list must be non-null: getCount calls
         * size on it.
         */
        public void setValues(List<String> values) {
            listValues = values;
            notifyDataSetChanged();
        }

        public void setSelectedValue(String value) {
            selectedValue = value;
            notifyDataSetChanged();
        }

        /**
         * Has no effect before the first getView. Rotation is absolute: 180 while expanded, 0
         * otherwise.
         */
        public void updateArrowState(boolean isSpinnerExpanded) {
            if(mArrowIcon != null) {
                if(isSpinnerExpanded) {
                    mArrowIcon.setRotation(180);
                } else {
                    mArrowIcon.setRotation(0);
                }
            }
        }

        /**
         * Returns the first matching index, but also returns 0 when nothing matches. With values
         * [A, B], B gives 1 and C gives 0. value must be non-null because equals is called on it.
         */
        public int getItemPosition(String value) {
            int result = 0;

            for (int index = 0; index < listValues.size(); index++) {
                if (value.equals(listValues.get(index))) {
                    result = index;
                    break;
                }
            }

            return result;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        /**
         * Ignores position: the collapsed row always shows selectedValue, not the item at
         * position, so its text changes only through setSelectedValue.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_list_filter_select_view, null, false);
            }

            ((GBTextView) convertView.findViewById(R.id.tv_filter_selected)).setText(selectedValue);

            // Rebound on every call so that updateArrowState acts on the view currently shown.
            mArrowIcon = convertView.findViewById(R.id.filter_dropdown_arrow);
            Drawable drawable = DataManager.getVectorDrawableFromResource(R.drawable.form_dropdown_arrow);
            mArrowIcon.setBackground(UiUtils.createColoredDrawable(drawable, getResources().getColor(R.color.mygb_commerce_use_list_select_all_text_color)));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_list_filter_dropdown, null, false);
            }

            ((GBTextView) convertView.findViewById(R.id.tv_filter_option)).setText(getItem(position));

            // Setting both colors explicitly also resets a recycled row that was highlighted
            // before.
            if (getItem(position).equals(getSelectedValue())) {
                ((GBTextView) convertView.findViewById(R.id.tv_filter_option)).setTextColor(convertView.getResources().getColor(R.color.mygb_commerce_use_list_select_all_text_color));
            } else {
                ((GBTextView) convertView.findViewById(R.id.tv_filter_option)).setTextColor(convertView.getResources().getColor(R.color.black));
            }

            return convertView;
        }

        @Nullable
        @Override
        public String getItem(int position) {
            return listValues.get(position);
        }

        @Override
        public int getCount() {
            return listValues.size();
        }
    }

    public UserListCustomSpinner getFiltersSpinner() {
        return mFiltersSpinner;
    }

    public SpinnerArrayAdapter getSpinnerAdapter() {
        return mSpinnerAdapter;
    }
}
