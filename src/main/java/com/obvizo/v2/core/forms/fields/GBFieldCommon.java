package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.FormsFieldType;

/**
 * Base of the fields of a form section: a view built from its field's settings (type,
 * instructions, required or not) in the section's field colours and fonts. A field tells whether
 * it is filled and its value right, shows its error, and gives its value as one JSON member
 * ("id":value), or "" when it has none to send.
 */
public abstract class GBFieldCommon extends LinearLayout {

    protected String mId;
    protected String mSectionId;
    protected String mInstructions;
    protected boolean mIsRequired;
    protected boolean mIsRtl;
    protected FormsFieldType mFieldType;

    /* Border and line of the inputs, and the text typed or chosen in them */
    protected int mFieldBorderColor;
    protected int mFieldInsideTextColor;

    /* Label of the field (sp) */
    protected int mFieldTextColor;
    protected float mFieldTextSize;
    protected Typeface mFieldTextTypeface;

    /* Instructions under the field (sp) */
    protected int mFieldSubtitleColor;
    protected float mFieldSubtitleSize;
    protected Typeface mFieldSubtitleTypeface;

    public GBFieldCommon(Context context) {
        this(context, null);
    }

    public GBFieldCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Reads the field's settings and the section's field style; subclasses then build their
     * inputs from them.
     */
    public void initField(String sectionId, String fieldId) {
        mSectionId = sectionId;
        mId = fieldId;
        mFieldType = Settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
        mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

        mFieldBorderColor = Settings.getGbsettingsSectionsFieldbordercolor(sectionId);
        mFieldInsideTextColor = Settings.getGbsettingsSectionsFieldinsidetextcolor(sectionId);
        GBSettingsFont textFont = Settings.getGbsettingsSectionsFieldtextfont(sectionId);
        mFieldTextColor = textFont.getColor();
        mFieldTextSize = textFont.getSize();
        mFieldTextTypeface = textFont.getTypeface();
        GBSettingsFont subtitleFont = Settings.getGbsettingsSectionsFieldsubtitlefont(sectionId);
        mFieldSubtitleColor = subtitleFont.getColor();
        mFieldSubtitleSize = subtitleFont.getSize();
        mFieldSubtitleTypeface = subtitleFont.getTypeface();
    }

    /**
     * Adds the field's label (its placeholder) in the label font, when it has one.
     *
     * @return the label, null if the field has none
     */
    protected TextView addLabelView() {
        String label = Settings.getGbsettingsSectionsFieldsPlaceholder(mSectionId, mId, mIsRequired);
        if (!Utils.isStringValid(label)) {
            return null;
        }
        return addTextView(label, mFieldTextColor, mFieldTextSize, mFieldTextTypeface);
    }

    /**
     * Adds the field's instructions in the instructions font, when it has some.
     */
    protected void addInstructionsView() {
        if (Utils.isStringValid(mInstructions)) {
            addTextView(mInstructions, mFieldSubtitleColor, mFieldSubtitleSize, mFieldSubtitleTypeface);
        }
    }

    private TextView addTextView(String text, int color, float size, Typeface typeface) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setTypeface(typeface);
        textView.setGravity(mIsRtl ? Gravity.END : Gravity.START);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * @return true when the field holds what a required field needs
     */
    protected abstract boolean isFieldFilled();

    /**
     * @return true when the value follows the field type's rule
     */
    protected abstract boolean isRegexOK();

    /**
     * Shows that the field's value is missing or wrong.
     */
    public abstract void animateFieldError();

    /**
     * Empties the field.
     */
    public abstract void cleanField();

    /**
     * @return the field's value as one JSON member, "" when it has none to send
     */
    public abstract String getFieldData();

    /**
     * @return the field's type, null before initField or when the settings give none
     */
    public FormsFieldType getFormsFieldType() {
        return mFieldType;
    }

    /**
     * Shakes the view sideways.
     */
    protected void processErrorTranslateAnimationWithView(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(60);
        shake.setRepeatCount(3);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(shake);
    }

    /**
     * @return the value made ready to stand between the quotes of a JSON string (backslashes,
     * quotes and line breaks escaped)
     */
    protected String cleanQuotes(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
    }
}
