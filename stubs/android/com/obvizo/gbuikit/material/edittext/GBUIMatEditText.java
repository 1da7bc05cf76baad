/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served): a material
 * text field, that is a text box with its label as hint, an icon or text on each side, a line
 * under it in the field's colour (the focus colour while it has focus, red on error) and the
 * message of the first rule its text breaks.
 */
package com.obvizo.gbuikit.material.edittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;
import com.obvizo.gbuikit.styles.GBUIColor;

import java.util.ArrayList;
import java.util.List;

/**
 * A material text field.
 */
public class GBUIMatEditText extends LinearLayout {

    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    /**
     * An icon or a text beside the field's text box.
     */
    public static class Indicator extends LinearLayout {
        private final ImageView mImageView;
        private final TextView mTextView;

        Indicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            mImageView = new ImageView(context);
            mTextView = new TextView(context);
            addView(mImageView);
            addView(mTextView);
            mImageView.setVisibility(GONE);
            mTextView.setVisibility(GONE);
            setVisibility(GONE);
        }

        public void setIcon(Drawable icon) {
            mImageView.setImageDrawable(icon);
            mImageView.setVisibility(icon != null ? VISIBLE : GONE);
            setVisibility(icon != null ? VISIBLE : getVisibility());
        }

        public void setText(String text) {
            mTextView.setText(text);
            mTextView.setVisibility(text != null && !text.isEmpty() ? VISIBLE : GONE);
            setVisibility(text != null && !text.isEmpty() ? VISIBLE : getVisibility());
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public TextView getTextView() {
            return mTextView;
        }
    }

    /**
     * The rules of a field, checked in the order they were added.
     */
    public static class InputValidators extends ArrayList<GBUIInputValidator> {

        /**
         * @return the first rule the text breaks, null if none
         */
        public GBUIInputValidator getError(String text) {
            for (GBUIInputValidator validator : this) {
                if (!validator.isInputValid(text != null ? text : "")) {
                    return validator;
                }
            }
            return null;
        }

        public boolean hasError(String text) {
            return getError(text) != null;
        }
    }

    private final EditText mEditText;
    private final TextView mHintView;
    private final View mBackgroundView;
    private final TextView mErrorView;
    private final Indicator mLeftIndicator;
    private final Indicator mRightIndicator;
    private final InputValidators mInputValidators = new InputValidators();
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();
    private GBUIColor mNormalColor = new GBUIColor(Color.GRAY);
    private GBUIColor mSelectedColor = new GBUIColor(Color.DKGRAY);
    private GBUIMatEditTextStyle.FieldAlignment mFieldAlignment = GBUIMatEditTextStyle.FieldAlignment.LEFT;
    private boolean mHasError;

    public GBUIMatEditText(Context context) {
        this(context, null);
    }

    public GBUIMatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBUIMatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mHintView = new TextView(context);
        mHintView.setVisibility(GONE);
        addView(mHintView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mLeftIndicator = new Indicator(context);
        mRightIndicator = new Indicator(context);
        mEditText = new EditText(context);
        mEditText.setBackground(null);
        row.addView(mLeftIndicator);
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(mRightIndicator);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBackgroundView = new View(context);
        addView(mBackgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, Math.round(getResources().getDisplayMetrics().density))));
        mErrorView = new TextView(context);
        mErrorView.setTextColor(ERROR_COLOR);
        mErrorView.setVisibility(GONE);
        addView(mErrorView);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mHasError) {
                    updateValidationForAll();
                }
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.afterTextChanged(s);
                }
            }
        });
        mEditText.setOnFocusChangeListener((view, hasFocus) -> refreshColors());
        refreshColors();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getHintView() {
        return mHintView;
    }

    /**
     * @return the line under the text box
     */
    public View getBackgroundView() {
        return mBackgroundView;
    }

    public Indicator getLeftIndicator() {
        return mLeftIndicator;
    }

    public Indicator getRightIndicator() {
        return mRightIndicator;
    }

    public InputValidators getInputValidators() {
        return mInputValidators;
    }

    /**
     * @return the watchers told of each change of the text, in their order
     */
    public List<TextWatcher> getTextWatcherQueue() {
        return mTextWatcherQueue;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void clearText() {
        mEditText.setText("");
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
        mHintView.setText(hint);
    }

    public void askFocus() {
        mEditText.requestFocus();
    }

    public void setMaxLength(int maxLength) {
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public GBUIColor getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(GBUIColor normalColor) {
        mNormalColor = normalColor;
        refreshColors();
    }

    public GBUIColor getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(GBUIColor selectedColor) {
        mSelectedColor = selectedColor;
        refreshColors();
    }

    public GBUIMatEditTextStyle.FieldAlignment getFieldAlignment() {
        return mFieldAlignment;
    }

    public void setFieldAlignment(GBUIMatEditTextStyle.FieldAlignment fieldAlignment) {
        mFieldAlignment = fieldAlignment;
        mEditText.setGravity((fieldAlignment == GBUIMatEditTextStyle.FieldAlignment.RIGHT ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    /**
     * Checks the text against the rules: the message of the first one it breaks shows under the
     * field, in red, until the text follows them all.
     */
    public void updateValidationForAll() {
        GBUIInputValidator error = mInputValidators.getError(getText());
        mHasError = error != null;
        mErrorView.setText(error != null ? error.getErrorMessage() : "");
        mErrorView.setVisibility(error != null && !error.getErrorMessage().isEmpty() ? VISIBLE : GONE);
        refreshColors();
    }

    /**
     * Shows a message under the field, in red, until the text changes and follows the rules.
     */
    public void showError(String message) {
        mHasError = true;
        mErrorView.setText(message);
        mErrorView.setVisibility(message != null && !message.isEmpty() ? VISIBLE : GONE);
        refreshColors();
    }

    /**
     * @return the message shown under the field, "" if none
     */
    public String getErrorText() {
        return mErrorView.getVisibility() == VISIBLE ? mErrorView.getText().toString() : "";
    }

    private void refreshColors() {
        mBackgroundView.setBackgroundColor(mHasError ? ERROR_COLOR : mEditText.hasFocus() ? mSelectedColor.toInt() : mNormalColor.toInt());
    }
}
