/*
 * Shows one product as a row in the push product picker. The title colour marks whether this
 * product is the one selected in SendPushViewModel, and tapping the row makes it the selected one.
 * Selection is checked by reference (==), so the product selected in the view model must be the
 * same instance that was passed to the constructor. Each refresh replaces the observer it
 * registered on the last refresh. Touch feedback dims the title while the row is pressed.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushActionListContentView;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class PushProductListIndicator extends GBRecyclerViewIndicator<PushActionListContentView, PushAction, BaseUIParameters>{

    private SendPushViewModel mSendPushViewModel;
    private PushProduct mPushProduct;
    /**
     * Kept so the next refresh can remove this observer from the selected-product LiveData before
     * adding a new one.
     */
    private Observer<PushProduct> mObserver;


    public PushProductListIndicator(SendPushViewModel sendPushViewModel, PushProduct pushProduct) {
        super();
        mSendPushViewModel = sendPushViewModel;
        mPushProduct = pushProduct;
    }

    @Override
    public PushActionListContentView getViewCell(Context context, ViewGroup parent) {
        return new PushActionListContentView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushActionListContentView> holder, BaseUIParameters baseUIParameters) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushActionListContentView> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters data, int viewType, int position) {
        PushActionListContentView view = holder.getView();
        Context context = view.getContext();

        view.getActionTitleView().setText(mPushProduct.getTitle());
        // Copies the title's current layout params and changes only the margin and centering, so
        // its size settings stay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getActionTitleView().getLayoutParams());
        lp.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margins_and_padding_18);
        // A subject of 0 turns horizontal centering off; the non-zero 1 turns vertical centering
        // on, so the title sits at the left margin, centred vertically.
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        view.getActionTitleView().setLayoutParams(lp);
        if (mObserver != null) {
            mSendPushViewModel.getSelectedPushProductLive().removeObserver(mObserver);
        }
        mObserver = new Observer<PushProduct>() {
            @Override
            public void onChanged(PushProduct selectedPushProduct) {
                // Compares by identity, not equals: a different instance with the same data still
                // shows as unselected.
                if (mPushProduct == selectedPushProduct) {
                    view.getActionTitleView().setTextColor(context.getResources().getColor(R.color.mygb_commerce_use_list_select_all_text_color));
                } else {
                    view.getActionTitleView().setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        };
        // Registering the observer against the view's context requires that context to be a
        // LifecycleOwner, or the cast throws.
        mSendPushViewModel.getSelectedPushProductLive().observe((LifecycleOwner) context, mObserver);


        // Manage clicks
        if (mPushProduct != mSendPushViewModel.getSelectedPushProductLive().getValue()) {

            // select this product on click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSendPushViewModel.setSelectedPushProductLive(mPushProduct);
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dims the title on press and restores it on release or cancel. Returning
                    // false lets the event go on to the click listener.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            UiUtils.alphaDimLow(view.getActionTitleView());
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            UiUtils.alphaDimHi(view.getActionTitleView());
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public BaseUIParameters getUIParameters(String pushActionKey) {
        // No UI parameters are used; the cell reads everything from the product and view model.
        return null;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }
}
