/*
 * One selectable option row: each constructor inflates a title, a tinted checkmark icon, an info
 * line and a loading-circle container into this RelativeLayout. Callers drive the row through the
 * getters. PushOptionActionContentView embeds two of these rows and reads one row's title directly
 * by id, so tv_option_title must stay in this layout.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;

public class PushOptionContentView extends RelativeLayout {

    private GBTextView mTitle;
    private ImageView mCheckMarkIcon;
    private GBTextView mInfo;
    /**
     * Container for a progress indicator. This class never changes its visibility, so showing or
     * hiding it is up to the caller.
     */
    private RelativeLayout mLoadingCicle;

    public PushOptionContentView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushOptionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushOptionContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_options_content_view, this, true);
        mTitle = (GBTextView) findViewById(R.id.tv_option_title);
        mCheckMarkIcon = (ImageView) findViewById(R.id.option_checkmark_icon);
        mInfo = (GBTextView) findViewById(R.id.tv_option_info);
        mLoadingCicle = (RelativeLayout)findViewById(R.id.option_progress_circle_container);

        // The checkmark vector is tinted with the commerce checkmark color once, while inflating,
        // so the icon already has its color before any caller touches the row.
        Drawable coloredDrawable = UiUtils.createColoredDrawable(
                DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_checkmark),
                getResources().getColor(R.color.mygb_commerce_checkmark_color));
        // The drawable is applied as the background, so it stretches to the ImageView's bounds
        // instead of following a scale type as an image drawable would.
        mCheckMarkIcon.setBackground(coloredDrawable);
    }

    public GBTextView getTitle() {
        return mTitle;
    }

    public ImageView getCheckMarkIcon() {
        return mCheckMarkIcon;
    }

    public GBTextView getInfo() {
        return mInfo;
    }

    public RelativeLayout getmLoadingCicle() {
        return mLoadingCicle;
    }

    /****************************** UI PARAMS CLASS ********************************/
    public static class PushOptionContentViewUIParams extends BaseUIParameters {
    }
}
