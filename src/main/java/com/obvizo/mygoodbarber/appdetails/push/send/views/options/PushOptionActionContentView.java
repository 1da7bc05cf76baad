/*
 * Composite panel for choosing a push action. Its layout holds two PushOptionContentView rows, one
 * for the action and one for sections, plus a PushExternalLinkActionContentView. initializeLayout
 * looks these up and callers reach them through the getters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class PushOptionActionContentView extends RelativeLayout {

    private PushOptionContentView mActionView;
    private PushExternalLinkActionContentView mExternalLinkView;
    private PushOptionContentView mSectionsView;
    private GBTextView mActionTitle;

    public PushOptionActionContentView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushOptionActionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushOptionActionContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_action_option_content_view, this, true);
        mActionView = (PushOptionContentView) findViewById(R.id.action_container);
        // This lookup is scoped to mActionView rather than this view, because the sections row is
        // also a PushOptionContentView with its own tv_option_title. A search from the root could
        // return either title.
        mActionTitle = (GBTextView)mActionView.findViewById(R.id.tv_option_title);
        mExternalLinkView = (PushExternalLinkActionContentView) findViewById(R.id.external_link_container);
        // The casts require the layout to declare these ids with these custom classes. Each of
        // those classes inflates its own content in its constructor, so the children are complete
        // by now.
        mSectionsView = (PushOptionContentView) findViewById(R.id.sections_container);
    }

    public GBTextView getActionTitle() {
        return mActionTitle;
    }

    public PushExternalLinkActionContentView getExternalLinkView() {
        return mExternalLinkView;
    }

    public PushOptionContentView getSectionsView() {
        return mSectionsView;
    }

    public PushOptionContentView getActionView() {
        return mActionView;
    }
}
