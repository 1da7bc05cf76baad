/*
 * Bottom done button for the user selection list. The constructors inflate a label and a container
 * and attach a touch listener that dims the container while it is pressed. updateUI writes the
 * selected-user count into the label. setButtonVisibility hides the button with a slide-down and
 * shows it with a slide-up, changing the container's visibility rather than this view's.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.views.options;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;

public class SelectionDoneButtonView extends RelativeLayout {

    private GBTextView mTVButtonText;
    private RelativeLayout mButtonContainer;

    public SelectionDoneButtonView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public SelectionDoneButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public SelectionDoneButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.mygb_push_list_select_button_view, this, true);
        mTVButtonText = (GBTextView) findViewById(R.id.tv_select_done_button);
        mButtonContainer = (RelativeLayout) findViewById(R.id.select_done_button_container);

        // The listener field is already assigned at this point, because field initializers run
        // after super() and before the rest of the constructor body.
        mButtonContainer.setOnTouchListener(onTouchDoneButtonListener);
    }

    public void updateUI(int userCount){
        if(mTVButtonText == null)
            return;

        String language = getContext().getString(R.string.push_user_list_done_button);
        // Every [USER_COUNT] token in the localized string becomes the count wrapped in bold tags.
        // For example, with userCount 3, "Send to [USER_COUNT]" becomes "Send to <b>3</b>", which
        // Html.fromHtml renders with the 3 in bold. A string without the token stays unchanged.
        String replacement = language.replace("[USER_COUNT]", "<b>"+userCount+"</b>");
        mTVButtonText.setText(Html.fromHtml(replacement));
    }

    //Gestion du touch sur le bouton
    private OnTouchListener onTouchDoneButtonListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The container is dimmed on press and restored on release or cancel, so a
                    // gesture that leaves the button still ends undimmed.
                    UiUtils.alphaDimLow(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    UiUtils.alphaDimHi(v);
                    break;
            }
            // Returning false leaves the event unconsumed, so the container's own click handling
            // still runs after the dim effect.
            return false;
        }
    };


    public void setButtonVisibility(final int visibility) {
        if(mButtonContainer == null)
            return;

        // Hiding animates this whole view and sets the container's visibility only when the
        // animation ends, so the button stays visible while it slides out.
        if(visibility == View.GONE){
            //Animation
            Animation slideDown = AnimationUtils.loadAnimation(getContext(),
                    R.anim.swipe_out_top_to_bottom);
            startAnimation(slideDown);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mButtonContainer.setVisibility(visibility);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if(mButtonContainer.getVisibility() != View.VISIBLE){
            // Any other value plays the slide-up and applies the visibility at once, but only
            // while the container is not already visible. Calling with VISIBLE twice therefore
            // animates only once.
            Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                    R.anim.swipe_in_bottom_to_top);
            startAnimation(slideUp);
            mButtonContainer.setVisibility(visibility);
        }
    }

    public RelativeLayout getButtonContainer() {
        return mButtonContainer;
    }
}
