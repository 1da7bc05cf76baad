package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Field of a form that holds a file: its label, a button that asks the form's
 * {@link FormFileFieldListener} for a file, the name of the file chosen and its instructions. A
 * required field needs a file; its label shows red while it misses one.
 */
public class GBFieldFile extends GBFieldCommon {

    /**
     * Chooses the file of a field (for example through the system's picker) and hands it back with
     * {@link #setSelectedFile}.
     */
    public interface FormFileFieldListener {
        void onFileFieldClicked(GBFieldFile field);
    }

    private FormFileFieldListener mListener;
    private TextView mLabelView;
    private TextView mFileNameView;
    private String mSelectedFile;

    public GBFieldFile(Context context) {
        super(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldFile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFormFieldListener(FormFileFieldListener listener) {
        mListener = listener;
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        removeAllViews();
        mLabelView = addLabelView();
        Button button = new Button(getContext());
        button.setText(Languages.getChooseInLibrary());
        button.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onFileFieldClicked(this);
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFileNameView = new TextView(getContext());
        mFileNameView.setTextColor(mFieldInsideTextColor);
        addView(mFileNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addInstructionsView();
    }

    /**
     * Keeps the file chosen (its address) and shows its name.
     */
    public void setSelectedFile(String file) {
        mSelectedFile = file;
        mFileNameView.setText(file != null ? file.substring(file.lastIndexOf('/') + 1) : "");
        if (mLabelView != null && Utils.isStringValid(file)) {
            mLabelView.setTextColor(mFieldTextColor);
        }
    }

    @Override
    protected boolean isFieldFilled() {
        return !mIsRequired || Utils.isStringValid(mSelectedFile);
    }

    @Override
    protected boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        if (mLabelView != null) {
            mLabelView.setTextColor(Color.RED);
        }
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public void cleanField() {
        setSelectedFile(null);
    }

    @Override
    public String getFieldData() {
        return "\"" + mId + "\":\"" + cleanQuotes(mSelectedFile) + "\"";
    }
}
