/*
 * One row in a list of push actions: each constructor inflates a layout with a title, a separator
 * and a loading-circle container into this RelativeLayout. The getters let callers set the title
 * and show or hide the separator and the loading indicator for each row.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class PushActionListContentView extends RelativeLayout {

    private GBTextView mActionTitle;
    private View mSeparatorView;
    /**
     * Container for a progress indicator. This class never changes its visibility, so that is left
     * to whoever holds the row.
     */
    private RelativeLayout mLoadingCicle;

    public PushActionListContentView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushActionListContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushActionListContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * This runs from every constructor. The casts require the layout ids to be declared with these
     * view classes, otherwise construction throws ClassCastException.
     */
    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_action_entry_content_view, this, true);
        mActionTitle = (GBTextView) findViewById(R.id.tv_action_title);
        mSeparatorView = findViewById(R.id.action_list_separator);
        mLoadingCicle = (RelativeLayout)findViewById(R.id.option_progress_circle_container);
    }

    public GBTextView getActionTitleView() {
        return mActionTitle;
    }

    public View getSeparatorView() {
        return mSeparatorView;
    }

    public RelativeLayout getLoadingCicle() {
        return mLoadingCicle;
    }
}
