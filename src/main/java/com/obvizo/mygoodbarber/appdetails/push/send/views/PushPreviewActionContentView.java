/*
 * Preview card for a push notification's action. It reuses the base card's title and icon, then
 * inflates a second layout with an action-type and an action-link text view into the base's inner
 * container. Callers fill both through the getters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;

public class PushPreviewActionContentView extends PushPreviewBaseContentView {

    private TextView mActionType;
    private TextView mActionLink;

    public PushPreviewActionContentView(Context context) {
        super(context);
    }

    public PushPreviewActionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushPreviewActionContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initializeLayout() {
        super.initializeLayout();

        // This inflates into mContent, so super.initializeLayout() must run first. Because this
        // method runs inside the base constructor, these fields must keep having no initializers,
        // or the initializers would reset them afterwards.
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_preview_action_content_view, mContent, true);
        mActionType = (TextView) findViewById(R.id.tv_action_type);
        mActionLink = (TextView) findViewById(R.id.tv_action_link);
    }

    public TextView getActionTypeTextView() {
        return mActionType;
    }

    public TextView getActionLinkTextView() {
        return mActionLink;
    }
}
