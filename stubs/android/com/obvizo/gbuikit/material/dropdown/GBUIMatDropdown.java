/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served): its
 * material dropdown, a bordered box showing the chosen value, which lists its choices when tapped.
 */
package com.obvizo.gbuikit.material.dropdown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem;
import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.gbuikit.styles.GBUIPadding;
import com.obvizo.gbuikit.styles.GBUISpinnerStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown of the UI kit: a bordered box showing the selected value, which lists its items when
 * tapped. Its value and border take the primary colour, its background the secondary one.
 * Choosing an item tells the {@link OnDropdownEventListener}, and shows the item unless automatic
 * selection is off (the owner then shows it with {@link #selectItem} or {@link #setSelectedValue},
 * which tell no listener).
 */
public class GBUIMatDropdown extends FrameLayout {

    /**
     * Told of each item the user chooses.
     */
    public interface OnDropdownEventListener {
        void onItemSelected(int position, GBUIDropdownItem dropdownItem);
    }

    private static final int BORDER_DP = 1;
    private static final int ROUNDED_RADIUS_DP = 20;
    private static final int SQUARE_ROUNDED_RADIUS_DP = 6;
    private static final int PADDING_DP = 10;

    private final TextView mValueView;
    private final List<GBUIDropdownItem> mItems = new ArrayList<>();
    private GBUIColor mPrimaryColor = new GBUIColor(0xFF333333);
    private GBUIColor mSecondaryColor = new GBUIColor(0xFFFFFFFF);
    private GBUISpinnerStyle.BorderType mBorderType = GBUISpinnerStyle.BorderType.SQUAREROUNDED;
    private final GBUISpinnerStyle mSpinnerStyle;
    private int mDropdownWidth = LayoutParams.WRAP_CONTENT;
    private boolean mAutoItemSelectionEnabled = true;
    private OnDropdownEventListener mListener;

    public GBUIMatDropdown(Context context) {
        this(context, null);
    }

    public GBUIMatDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dpToPixels(PADDING_DP);
        mSpinnerStyle = new GBUISpinnerStyle(new GBUIPadding(padding, padding, padding, padding));
        mValueView = new TextView(context);
        mValueView.setSingleLine(true);
        mValueView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mValueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showItems();
            }
        });
        refreshStyle();
    }

    public GBUIColor getPrimaryColor() {
        return mPrimaryColor;
    }

    public void setPrimaryColor(GBUIColor primaryColor) {
        mPrimaryColor = primaryColor;
        refreshStyle();
    }

    public GBUIColor getSecondaryColor() {
        return mSecondaryColor;
    }

    public void setSecondaryColor(GBUIColor secondaryColor) {
        mSecondaryColor = secondaryColor;
        refreshStyle();
    }

    public GBUISpinnerStyle.BorderType getBorderType() {
        return mBorderType;
    }

    public void setBorderType(GBUISpinnerStyle.BorderType borderType) {
        mBorderType = borderType;
        refreshStyle();
    }

    /**
     * @return the width of the box in pixels, or a LayoutParams constant
     */
    public int getDropdownWidth() {
        return mDropdownWidth;
    }

    public void setDropdownWidth(int dropdownWidth) {
        mDropdownWidth = dropdownWidth;
        refreshStyle();
    }

    /**
     * @return the style of the shown value; its changes show at the next change of value or items
     */
    public GBUISpinnerStyle getSpinnerSyle() {
        return mSpinnerStyle;
    }

    public void setDropdownEventListener(OnDropdownEventListener listener) {
        mListener = listener;
    }

    public void setAutoItemSelectionEnabled(boolean enabled) {
        mAutoItemSelectionEnabled = enabled;
    }

    public void setDropdownItems(List<GBUIDropdownItem> items) {
        mItems.clear();
        mItems.addAll(items);
        refreshStyle();
    }

    public List<GBUIDropdownItem> getDropdownItems() {
        return mItems;
    }

    /**
     * Shows the item at that position, if there is one.
     */
    public void selectItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            setSelectedValue(mItems.get(position).getValue());
        }
    }

    /**
     * Shows a value, in the items or not.
     */
    public void setSelectedValue(String value) {
        mValueView.setText(value);
        refreshStyle();
    }

    public String getSelectedValue() {
        return mValueView.getText().toString();
    }

    /**
     * Acts as if the user chose the item at that position.
     */
    public void chooseItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        if (mAutoItemSelectionEnabled) {
            selectItem(position);
        }
        if (mListener != null) {
            mListener.onItemSelected(position, mItems.get(position));
        }
    }

    private void showItems() {
        if (!isEnabled() || mItems.isEmpty()) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), this);
        for (int i = 0; i < mItems.size(); i++) {
            menu.getMenu().add(Menu.NONE, i, i, mItems.get(i).getValue());
        }
        menu.setOnMenuItemClickListener(item -> {
            chooseItem(item.getItemId());
            return true;
        });
        menu.show();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    private void refreshStyle() {
        GradientDrawable border = new GradientDrawable();
        border.setColor(mSecondaryColor.toInt());
        border.setStroke(dpToPixels(BORDER_DP), mPrimaryColor.toInt());
        if (mBorderType == GBUISpinnerStyle.BorderType.ROUNDED) {
            border.setCornerRadius(dpToPixels(ROUNDED_RADIUS_DP));
        } else if (mBorderType == GBUISpinnerStyle.BorderType.SQUAREROUNDED) {
            border.setCornerRadius(dpToPixels(SQUARE_ROUNDED_RADIUS_DP));
        }
        setBackground(border);
        mValueView.setTextColor(mPrimaryColor.toInt());
        if (mSpinnerStyle.getValueMaxEms() > 0) {
            mValueView.setMaxEms(mSpinnerStyle.getValueMaxEms());
        }
        GBUIPadding padding = mSpinnerStyle.getContentPadding();
        if (padding != null) {
            mValueView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        ((LayoutParams) mValueView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL
                | (mSpinnerStyle.getCenterContent() ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        if (getLayoutParams() != null && getLayoutParams().width != mDropdownWidth) {
            getLayoutParams().width = mDropdownWidth;
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshStyle();
    }

    private int dpToPixels(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
