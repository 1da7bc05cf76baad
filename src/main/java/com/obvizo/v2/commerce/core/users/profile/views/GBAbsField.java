package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Base of the fields of the shop's user forms: a field with a label, styled by {@link UIParams},
 * that may be required.
 */
public abstract class GBAbsField extends LinearLayout {

    /**
     * Style of a field.
     */
    public static class UIParams {
        public int mFieldBackgroundColor;
        public GBSettingsFont mFieldTextFont = new GBSettingsFont(null);
        public int mLabelColor = Color.GRAY;
        public int mFieldBorderColor = Color.GRAY;
        public boolean mIsRtl;
    }

    protected UIParams mUIParams = new UIParams();
    protected boolean mIsRequired;

    public GBAbsField(Context context) {
        this(context, null);
    }

    public GBAbsField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBAbsField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    /**
     * @return the value the user gave, "" if none
     */
    public abstract String getFieldData();

    /**
     * @return true when the field may be sent: filled if required, and following its rules
     */
    public abstract boolean isFieldReadyToBeSent();

    /**
     * Shows the message as the field's error and shakes the field.
     */
    public abstract void animateFieldError(String message);

    protected static void shake(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(60);
        shake.setRepeatCount(3);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(shake);
    }
}
