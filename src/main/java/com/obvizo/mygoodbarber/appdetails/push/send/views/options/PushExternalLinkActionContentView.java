/*
 * Wraps a single edit field where an external link for a push action is typed. Each constructor
 * inflates the layout into this RelativeLayout and keeps the field, which callers read and write
 * through getLinkEditText.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBEditText;

public class PushExternalLinkActionContentView extends RelativeLayout {

    private GBEditText mLinkEdit;

    public PushExternalLinkActionContentView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushExternalLinkActionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushExternalLinkActionContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * This runs from every constructor. The cast requires external_link_edit to be a GBEditText in
     * the layout, otherwise construction throws ClassCastException.
     */
    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_action_external_link_view, this, true);
        mLinkEdit = (GBEditText) findViewById(R.id.external_link_edit);
    }

    public GBEditText getLinkEditText() {
        return mLinkEdit;
    }
}
