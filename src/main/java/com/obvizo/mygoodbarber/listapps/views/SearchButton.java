/*
 * Turns a toolbar container found by id into a search button: it gets the search icon, a click
 * forwards to Callbacks.showSearchbar, and a touch dims its alpha and restores it on release or
 * cancel.
 */
package com.obvizo.mygoodbarber.listapps.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.UiUtils;

public class SearchButton {

    public interface Callbacks{
        void showSearchbar();
    }

    private Callbacks mCallbacks;

    public SearchButton(FragmentActivity ctx, Callbacks callbacks, int resId) {
        mCallbacks = callbacks;

        // The view with resId must be a LinearLayout, or the cast throws.
        LinearLayout icon = (LinearLayout) ctx.findViewById(resId);
        UiUtils.prepareNavbarButton(icon, R.drawable.mygb_navbar_button_search);

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callbacks may be null; the click is then ignored.
                if (mCallbacks != null) {
                    mCallbacks.showSearchbar();
                }
            }
        });

        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(view);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(view);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the dimming.
                return false;
            }
        });
    }
}
