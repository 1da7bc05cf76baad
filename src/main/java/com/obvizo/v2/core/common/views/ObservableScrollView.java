package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener how far it scrolls each time.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        /**
         * @param dy the distance scrolled down since the last call, in pixels (negative upwards)
         */
        void onScrolled(int dy);
    }

    private OnScrollListener mListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (mListener != null) {
            mListener.onScrolled(top - oldTop);
        }
    }
}
