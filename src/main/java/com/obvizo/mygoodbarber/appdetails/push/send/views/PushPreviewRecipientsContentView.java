/*
 * Preview card for a push's recipients. It extends the base preview card and inflates a count text
 * view and a label text view into the base's content container, both of which callers fill through
 * the getters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;

public class PushPreviewRecipientsContentView extends PushPreviewBaseContentView {

    private TextView mRecipientsCount;
    private TextView mRecipientsText;

    public PushPreviewRecipientsContentView(Context context) {
        super(context);
    }

    public PushPreviewRecipientsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushPreviewRecipientsContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initializeLayout() {
        super.initializeLayout();

        // This is called from the base constructor, and mContent must already be set by
        // super.initializeLayout() for the inflate to attach to it.
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_preview_recipients_content_view, mContent, true);
        mRecipientsCount = (TextView) findViewById(R.id.tv_customers_count);
        mRecipientsText = (TextView) findViewById(R.id.tv_customers_text);
    }

    public TextView getRecipientsCountTextView() {
        return mRecipientsCount;
    }

    public TextView getRecipientsText() {
        return mRecipientsText;
    }
}
