/*
 * Preview card showing when a push is scheduled. It extends the base preview card and adds a
 * date-type and a date-info text view inside the base's content container, which callers reach
 * through the getters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;

public class PushPreviewDateContentView extends PushPreviewBaseContentView {

    private TextView mDateType;
    private TextView mDateInfo;

    public PushPreviewDateContentView(Context context) {
        super(context);
    }

    public PushPreviewDateContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushPreviewDateContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initializeLayout() {
        super.initializeLayout();

        // This relies on mContent being set by super.initializeLayout(). findViewById then
        // searches both the base layout and the layout inflated here.
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_preview_date_content_view, mContent, true);
        mDateType = (TextView) findViewById(R.id.tv_date_type);
        mDateInfo = (TextView) findViewById(R.id.tv_date_info);
    }

    public TextView getDateTypeTextView() {
        return mDateType;
    }

    public TextView getmDateInfoTextView() {
        return mDateInfo;
    }
}
