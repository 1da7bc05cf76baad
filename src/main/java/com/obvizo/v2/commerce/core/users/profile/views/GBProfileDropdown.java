/*
 * Stacks a label, a spinner and a hidden error text in the vertical layout set up by the base
 * class. Each refresh copies the choices into mChoices and builds a new adapter over them.
 * getFieldData then reads the spinner's selected position as an index into mChoices, so the list
 * and the adapter always hold the same entries. A selection of "" counts as no choice, which is
 * how the leading empty entry keeps a required list from passing.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of the shop's user forms (country, state…), with its label above it.
 */
public class GBProfileDropdown extends GBAbsField {

    protected final TextView mLabelView;
    protected final Spinner mSpinner;
    protected final TextView mErrorView;
    /**
     * Holds the choices currently shown, indexed exactly like the spinner's positions.
     */
    protected List<String> mChoices = new ArrayList<>();
    protected FormsDrowpdownCustomAdapter mAdapter;

    public GBProfileDropdown(Context context) {
        this(context, null);
    }

    public GBProfileDropdown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBProfileDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabelView = new TextView(context);
        mSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        mErrorView = new TextView(context);
        // Stays hidden until animateFieldError receives a non-empty message.
        mErrorView.setTextColor(Color.rgb(0xD3, 0x2F, 0x2F));
        mErrorView.setVisibility(GONE);
        // The order of these calls fixes the vertical order: label, then list, then error.
        addView(mLabelView);
        addView(mSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mErrorView);
    }

    /**
     * Styles the list as the material text fields are.
     */
    public void initFieldMaterialStyle(UIParams uiParams, boolean isRequired) {
        // refreshSpinnerElements reads the font from mUIParams, so a refresh done before this call
        // styles the choices with the UIParams defaults.
        mUIParams = uiParams;
        mIsRequired = isRequired;
        mLabelView.setTextColor(uiParams.mLabelColor);
        // Colours the whole field, label included, not only the spinner.
        setBackgroundColor(uiParams.mFieldBackgroundColor);
        setLayoutDirection(uiParams.mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    public void setLabel(String label) {
        mLabelView.setText(label);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    /**
     * Shows these choices and selects the one at {@code position} (none if out of range).
     */
    public void refreshSpinnerElements(List<String> elementsList, int position) {
        // A copy, so later changes to the caller's list cannot shift the indices getFieldData
        // reads.
        mChoices = new ArrayList<>(elementsList);
        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), R.layout.gb_spinner_dropdown_item, mChoices,
                mUIParams.mFieldTextFont.getColor(), mUIParams.mFieldTextFont.getSize(), mUIParams.mFieldTextFont.getTypeFace(), true, mUIParams.mIsRtl);
        mSpinner.setAdapter(mAdapter);
        // A position of -1 or past the count leaves the selection to the spinner.
        if (position > -1 && position < mSpinner.getCount()) {
            mSpinner.setSelection(position);
        }
    }

    /**
     * Shows an empty choice, then these ones, and selects the one at {@code position} of the list
     * so made.
     */
    public void refreshSpinnerElementsWithEmptyChoice(List<String> elementsList, int position) {
        // For example, with ["France", "Spain"] the list becomes ["", "France", "Spain"]. Position
        // 2 then selects "Spain" and position 0 selects the empty choice.
        List<String> choices = new ArrayList<>();
        choices.add("");
        choices.addAll(elementsList);
        refreshSpinnerElements(choices, position);
    }

    public void setSelection(int position) {
        mSpinner.setSelection(position);
    }

    /**
     * @return true when a choice other than the empty one is selected
     */
    public boolean hasOptionSelected() {
        String data = getFieldData();
        return data != null && !data.isEmpty();
    }

    /**
     * @return the choice selected, "" if none
     */
    @Override
    public String getFieldData() {
        // With nothing selected the position is -1, and the range check turns it into "".
        int position = mSpinner.getSelectedItemPosition();
        String choice = position >= 0 && position < mChoices.size() ? mChoices.get(position) : null;
        return choice != null ? choice : "";
    }

    @Override
    public boolean isFieldReadyToBeSent() {
        // An optional list is always ready. A required one needs a non-empty choice.
        return !mIsRequired || hasOptionSelected();
    }

    @Override
    public void animateFieldError(String message) {
        mErrorView.setText(message);
        // A null or empty message hides the error text. The shake still runs and moves the whole
        // field.
        mErrorView.setVisibility(message != null && !message.isEmpty() ? VISIBLE : GONE);
        shake(this);
    }
}
