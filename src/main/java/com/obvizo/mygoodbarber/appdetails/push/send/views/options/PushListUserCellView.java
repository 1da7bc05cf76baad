/*
 * Cell for one user in a selectable list: each constructor inflates a layout with the user's name,
 * a checkmark icon and a container into this RelativeLayout. During inflation the checkmark vector
 * is tinted with the commerce checkmark color, so the icon already has its color before callers
 * touch the cell through the getters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;

public class PushListUserCellView extends RelativeLayout {

    private GBTextView mUserName;
    private ImageView mCheckmarkIcon;
    private RelativeLayout mContainer;

    public PushListUserCellView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushListUserCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushListUserCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_list_user_cell_view, this, true);
        mUserName = (GBTextView) findViewById(R.id.tv_list_user_name);
        mCheckmarkIcon = (ImageView) findViewById(R.id.user_checkmark_icon);
        mContainer = (RelativeLayout) findViewById(R.id.list_user_cell_container);

        // Tinting happens once per cell, at construction, so a cell reused for another user keeps
        // the colored icon without redoing this work.
        Drawable coloredDrawable = UiUtils.createColoredDrawable(
                DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_checkmark),
                getResources().getColor(R.color.mygb_commerce_checkmark_color));
        // The checkmark is set as image content, so the ImageView's scale type applies.
        // PushOptionContentView sets the same tinted checkmark as a background instead.
        mCheckmarkIcon.setImageDrawable(coloredDrawable);
    }

    public GBTextView getUserNameTextView() {
        return mUserName;
    }

    public ImageView getCheckmarkIconView() {
        return mCheckmarkIcon;
    }

    public RelativeLayout getmContainer() {
        return mContainer;
    }
}
