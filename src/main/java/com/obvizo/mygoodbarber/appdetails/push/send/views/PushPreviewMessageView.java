/*
 * Standalone preview of the push message itself: each constructor inflates a layout with an
 * app-name and a message text view into this RelativeLayout. It keeps references to both so
 * callers can fill them through the getters. Unlike the content cards, it does not extend the base
 * preview card and has no inner container.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.recyclerindicator.BaseUIParameters;

public class PushPreviewMessageView extends RelativeLayout {

    private TextView mAppName;
    private TextView mMessage;

    public PushPreviewMessageView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushPreviewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushPreviewMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * This method is public and called from every constructor, so an override in a subclass would
     * run before that subclass's own fields are initialized.
     */
    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_preview_message_view, this, true);
        mAppName = (TextView) findViewById(R.id.tv_preview_app_name);
        mMessage = (TextView) findViewById(R.id.tv_preview_message);
    }

    public TextView getAppNameTextView() {
        return mAppName;
    }

    public TextView getMessageTextView() {
        return mMessage;
    }

    /****************************** UI PARAMS CLASS ********************************/
    public static class PushPreviewMessageViewUIParams extends BaseUIParameters {
    }
}
