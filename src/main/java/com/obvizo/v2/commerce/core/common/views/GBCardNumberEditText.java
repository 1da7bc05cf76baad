/*
 * Formats a card number field as it is typed: a text watcher keeps only the digits, splits them
 * into groups of four with spaces, and writes the result back into the field. After each change it
 * asks StripeUtils which brand the digits may belong to. When the brand changes, it resets the
 * length limit and tells the brand listener. While the number is valid, every change tells the
 * completion listener. The error flag overrides the parent's validation so that an enabled error
 * stays shown.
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

/**
 * Card number field of the card entry: digits in groups of four, the brand told as soon as the
 * first digits show it, completion told when the number is valid.
 */
public class GBCardNumberEditText extends GBMatEditText {

    public interface CardBrandChangeListener {
        void onCardBrandChanged(String brand);
    }

    public interface CardNumberCompleteListener {
        void onCardNumberComplete();
    }

    private CardBrandChangeListener mCardBrandChangeListener;
    private CardNumberCompleteListener mCardNumberCompleteListener;
    private String mCardBrand = StripeUtils.UNKNOWN;
    private boolean mErrorEnabled;
    /**
     * Set only while the watcher rewrites the text itself.
     */
    private boolean mIsFormatting;

    public GBCardNumberEditText(Context context) {
        this(context, null);
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getEditText().setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789 "));
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text calls afterTextChanged again before the replace returns, so
                // the nested call stops here and the outer call does the brand and completion
                // checks once.
                if (mIsFormatting) {
                    return;
                }
                String number = getCardNumber();
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < number.length(); i++) {
                    // A space goes before every fourth digit after the first, e.g. "4242424242"
                    // becomes "4242 4242 42".
                    grouped.append(i > 0 && i % 4 == 0 ? " " : "").append(number.charAt(i));
                }
                // The text is only rewritten when the grouping differs, which also ends the nested
                // call early.
                if (!grouped.toString().equals(s.toString())) {
                    mIsFormatting = true;
                    s.replace(0, s.length(), grouped);
                    mIsFormatting = false;
                }
                String brand = StripeUtils.INSTANCE.getPossibleCardType(number);
                if (!brand.equals(mCardBrand)) {
                    mCardBrand = brand;
                    // The length limit depends on the brand, so it is updated before the listener
                    // hears of the new brand.
                    updateLengthFilter();
                    if (mCardBrandChangeListener != null) {
                        mCardBrandChangeListener.onCardBrandChanged(brand);
                    }
                }
                // This is not a one-time event: each further change that leaves a valid number
                // tells the listener again.
                if (StripeUtils.INSTANCE.isValidCardNumber(number) && mCardNumberCompleteListener != null) {
                    mCardNumberCompleteListener.onCardNumberComplete();
                }
            }
        });
    }

    /**
     * @return the digits of the number, without spaces
     */
    public String getCardNumber() {
        // Removing every non-digit drops the grouping spaces, so the brand, validity and filled
        // checks all see bare digits.
        return getEditText().getText().toString().replaceAll("[^0-9]", "");
    }

    public boolean getErrorEnabled() {
        return mErrorEnabled;
    }

    /**
     * Shows or clears the "invalid number" state of the field.
     */
    public void setErrorEnabled(boolean errorEnabled) {
        mErrorEnabled = errorEnabled;
        if (errorEnabled) {
            showError("");
        } else {
            updateValidationForAll();
        }
    }

    /**
     * Keeps the "invalid number" state shown while it is enabled: each change of the text checks the field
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
        return !getCardNumber().isEmpty();
    }

    /**
     * Limits the field to the longest number of the brand, with its spaces.
     */
    public void updateLengthFilter() {
        int digits = StripeUtils.INSTANCE.getMaxCardNumberLength(mCardBrand);
        // The limit allows one space per full group of four after the first, e.g. 16 digits give
        // 16 + 15 / 4 = 19 characters, and 15 digits give 18.
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits + (digits - 1) / 4)});
    }

    public void setCardBrandChangeListener(CardBrandChangeListener listener) {
        mCardBrandChangeListener = listener;
    }

    public void setCardNumberCompleteListener(CardNumberCompleteListener listener) {
        mCardNumberCompleteListener = listener;
    }
}
