/*
 * Header for an options section: each constructor inflates a layout with a title text view and an
 * icon into this RelativeLayout. It keeps both so callers can set the text and image through
 * getTitle and getIcon. The nested params class is empty and only inherits from BaseUIParameters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.recyclerindicator.BaseUIParameters;

public class PushOptionTitleContentView extends RelativeLayout {

    private TextView mTitle;
    private ImageView mIcon;

    public PushOptionTitleContentView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushOptionTitleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushOptionTitleContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * This is public and called from all three constructors. If the layout lacks either id, the
     * lookup stores null and the matching getter returns null.
     */
    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_options_title_view, this, true);
        mTitle = (TextView) findViewById(R.id.tv_option_content_title);
        mIcon = (ImageView) findViewById(R.id.option_icon);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    /****************************** UI PARAMS CLASS ********************************/
    public static class PushOptionTitleContentViewUIParams extends BaseUIParameters {
    }
}
