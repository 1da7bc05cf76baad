/*
 * Formats an expiry field as MM/YY: a text watcher keeps only the digits, puts a slash after the
 * month, keeps at most four digits, and writes the text back under a re-entry flag. When four
 * digits form a month from 1 to 12, the completion listener is told. getValidDateFields turns the
 * digits into a month and a four-digit year, and isDateValid also rejects a month that has passed.
 * The error flag keeps an enabled error shown over the parent's validation.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;

import java.util.Calendar;

/**
 * Expiry date field of the card entry, "MM/YY": the slash comes after the month, completion is
 * told when a whole date is typed.
 */
public class GBExpiryDateEditText extends GBMatEditText {

    public interface ExpiryDateEditListener {
        void onExpiryDateComplete();
    }

    private ExpiryDateEditListener mExpiryDateEditListener;
    private boolean mErrorEnabled;
    private boolean mIsFormatting;

    public GBExpiryDateEditText(Context context) {
        this(context, null);
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getEditText().setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789/"));
        // Five characters fit exactly "MM/YY".
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below calls this method again, and this flag makes that nested call
                // return at once.
                if (mIsFormatting) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                // The slash only appears once a third digit exists, e.g. "123" becomes "12/3",
                // "12345" becomes "12/34", and "12" stays "12".
                String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2, Math.min(4, digits.length())) : digits;
                // A typed "12/" is kept as it is, so the user's slash after a full month is not
                // removed.
                if (!formatted.equals(s.toString()) && !(digits.length() == 2 && s.toString().equals(digits + "/"))) {
                    mIsFormatting = true;
                    s.replace(0, s.length(), formatted);
                    mIsFormatting = false;
                }
                // Completion only needs a month from 1 to 12; a past date still triggers it, and
                // isDateValid is what checks that.
                if (digits.length() == 4 && getValidDateFields() != null && mExpiryDateEditListener != null) {
                    mExpiryDateEditListener.onExpiryDateComplete();
                }
            }
        });
    }

    /**
     * @return {month, four-digit year} when a whole month 1-12 is typed, else null
     */
    public int[] getValidDateFields() {
        String digits = getEditText().getText().toString().replaceAll("[^0-9]", "");
        if (digits.length() != 4) {
            return null;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        // The two year digits YY are read as 2000 + YY, so the year always falls between 2000 and
        // 2099.
        int year = 2000 + Integer.parseInt(digits.substring(2));
        return month >= 1 && month <= 12 ? new int[]{month, year} : null;
    }

    /**
     * @return true when the date is whole and not over
     */
    public boolean isDateValid() {
        int[] fields = getValidDateFields();
        return fields != null && !StripeUtils.DateUtils.INSTANCE.hasMonthPassed(fields[1], fields[0], Calendar.getInstance());
    }

    public boolean getErrorEnabled() {
        return mErrorEnabled;
    }

    public void setErrorEnabled(boolean errorEnabled) {
        mErrorEnabled = errorEnabled;
        if (errorEnabled) {
            showError("");
        } else {
            updateValidationForAll();
        }
    }

    /**
     * Keeps the "invalid date" state shown while it is enabled: each change of the text checks the field
     * again.
     */
    @Override
    public void updateValidationForAll() {
        // Without this override, the parent's check would clear an error that the caller enabled.
        if (mErrorEnabled) {
            showError("");
        } else {
            super.updateValidationForAll();
        }
    }

    public boolean isFieldFilled() {
        // Any character counts here, so a lone "/" also makes the field filled.
        return getEditText().getText().length() > 0;
    }

    public void setExpiryDateEditListener(ExpiryDateEditListener listener) {
        mExpiryDateEditListener = listener;
    }
}
