/*
 * Select-all cell for the user list: each constructor inflates a text view and a container into
 * this RelativeLayout, and updateState repaints both to show the selected or unselected look. The
 * view keeps no selection flag of its own, so its holder must call updateState whenever the state
 * changes.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class PushUserListSelectAllView extends RelativeLayout {

    private GBTextView mTvSelectAll;
    private RelativeLayout mCellContainer;

    public PushUserListSelectAllView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public PushUserListSelectAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public PushUserListSelectAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    /**
     * This method is private and receives the constructor's context, so subclasses cannot override
     * it and it always runs before any other method.
     */
    private void initializeLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.mygb_push_list_select_all_cell_view, this, true);
        mTvSelectAll = (GBTextView) findViewById(R.id.tv_select_all);
        mCellContainer = (RelativeLayout) findViewById(R.id.select_all_cell_container);
    }

    /**
     * Returns without doing anything when the layout lacked either view, so the colors stay as
     * they were.
     */
    public void updateState(boolean selected){
        if(mTvSelectAll == null || mCellContainer == null)
            return;

        // The two branches swap the colors. Selected uses the select background with white text,
        // and unselected uses a white background with the select-all text color.
        if(selected){
            mCellContainer.setBackgroundColor(getResources().getColor(R.color.mygb_commerce_use_list_select_background_color));
            mTvSelectAll.setTextColor(getResources().getColor(R.color.white));
        }else{
            mCellContainer.setBackgroundColor(getResources().getColor(R.color.white));
            mTvSelectAll.setTextColor(getResources().getColor(R.color.mygb_commerce_use_list_select_all_text_color));
        }
    }

    public RelativeLayout getmCellContainer() {
        return mCellContainer;
    }
}
