/*
 * Text view implementing Checkable that shows a fixed-size checkmark at its left when checked and
 * shrinks the left padding to make room for it. init loads the checkmark and the paddings, and
 * setChecked swaps the drawable and the padding together.
 */
package com.obvizo.mygoodbarber.listapps.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;

/**
 * TextView with a checkmark drawable on the left when checked.
 */

public class LeftCheckedTextView extends TextView implements Checkable{

    private boolean checked = false;
    private Drawable checkmarkDrawable;
    private int drawablePadding;
    private int defaultLeftPadding;

    public LeftCheckedTextView(Context context) {
        super(context);
        init();
    }

    public LeftCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setChecked(false);
        drawablePadding = UiUtils.dpToPixels(10, getContext());
        setCompoundDrawablePadding(drawablePadding);

        defaultLeftPadding = UiUtils.dpToPixels(40, getContext());

        checkmarkDrawable = DataManager.getVectorDrawableFromResource(R.drawable.mygb_checkmark_blue);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to 15 by 11
        // dp.
        checkmarkDrawable.setBounds(0, 0, UiUtils.dpToPixels( 15, getContext()), UiUtils.dpToPixels(11, getContext()));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked){
            this.checked = true;

            // Left padding shrinks by drawable width plus compound padding: 40dp - (15dp + 10dp) =
            // 15dp, so the text begins at the same spot as with defaultLeftPadding and no
            // checkmark.
            setPadding(defaultLeftPadding - (checkmarkDrawable.getBounds().right + drawablePadding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            setCompoundDrawables(checkmarkDrawable, null, null, null);

        }else{
            this.checked = false;
            clearCheckedDrawable();
        }
    }

    public void clearCheckedDrawable(){
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Puts defaultLeftPadding back as the left padding, undoing the reduction made when
            // checked.
            setPadding(defaultLeftPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void toggle() {
        if (checked){
            setChecked(false);
        }else{
            setChecked(true);
        }
    }
}
