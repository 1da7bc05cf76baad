package com.obvizo.v2.classicV3.core.users.push.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.Settings;

/**
 * Row of the push settings: the title of a section, or of a subsection set in from it, with the
 * switch of its setting when it has one.
 */
public class PushSettingsV3Cell extends LinearLayout {

    /* Id of the row's setting, null for a title row without a switch */
    public String mPushId;

    private final GBTextView mTitleView;
    private final SwitchCompat mSwitch;

    public PushSettingsV3Cell(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new GBTextView(context);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new SwitchCompat(context);
        addView(mSwitch);
    }

    /**
     * @param subSectionId the subsection's title, shown set in under its section's; null for a
     *                     section's own row
     */
    public void initUI(String sectionId, String pushId, String sectionTitle, String subSectionId, boolean isSwitchVisible, boolean isSwitchEnabled) {
        mPushId = pushId;
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        setPadding(subSectionId != null ? padding * 2 : padding, padding / 2, padding, padding / 2);
        mTitleView.setGBSettingsFont(Settings.getGbsettingsSectionsPushSettingsTextfont(sectionId));
        mTitleView.setText(subSectionId != null ? subSectionId : sectionTitle);
        mSwitch.setVisibility(isSwitchVisible ? VISIBLE : GONE);
        mSwitch.setChecked(isSwitchEnabled);
    }

    /**
     * @param listener called each time the switch is turned after initUI
     */
    public void setOnSwitchChangedListener(final Runnable listener) {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                listener.run();
            }
        });
    }

    public boolean isSwitchEnabled() {
        return mSwitch.isChecked();
    }
}
