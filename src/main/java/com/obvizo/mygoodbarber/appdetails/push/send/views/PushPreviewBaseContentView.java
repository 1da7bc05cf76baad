/*
 * Base preview card for a push notification: each constructor inflates a layout with a title, an
 * icon and an inner content container into this RelativeLayout. Subclasses override
 * initializeLayout, call this version first, then inflate their own rows into mContent. Because
 * the override runs from this constructor, subclass fields are filled before the subclass
 * constructor body runs.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.recyclerindicator.BaseUIParameters;

public class PushPreviewBaseContentView extends RelativeLayout {

    private TextView mTitle;
    private ImageView mIcon;
    /**
     * Inner container that subclasses inflate their own content into. It is set only once
     * initializeLayout has run.
     */
    protected RelativeLayout mContent;

    public PushPreviewBaseContentView(Context context) {
        super(context);
        initializeLayout();
    }

    public PushPreviewBaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public PushPreviewBaseContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    public void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.mygb_push_preview_base_content_view, this, true);
        mContent = (RelativeLayout) findViewById(R.id.content);
        mTitle = (TextView) findViewById(R.id.tv_preview_content_title);
        mIcon = (ImageView) findViewById(R.id.preview_icon);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    /****************************** UI PARAMS CLASS ********************************/
    public static class PushPreviewBaseContentViewUIParams extends BaseUIParameters {
    }
}
