/*
 * Fills the preview row that shows the chosen push action: a fixed link icon and title, then a
 * second line driven by the selected action held in the shared SendPushViewModel. Each refreshCell
 * swaps the previous observer for one bound to the current view, so the row keeps following later
 * changes to the selection.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.PushPreviewActionContentView;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.content.DataManager;

public class PushPreviewActionIndicator extends GBRecyclerViewIndicator<PushPreviewActionContentView,
        SendPushViewModel, BaseUIParameters> {

    private SendPushViewModel mSendPushViewModel;
    /**
     * Last observer registered by refreshCell; it stays null until the first refresh and is kept
     * so the next refresh can detach it.
     */
    private Observer<PushAction> mActionObserver;

    public PushPreviewActionIndicator(SendPushViewModel sendNotificationViewModel) {
        this.mSendPushViewModel = sendNotificationViewModel;
    }

    @Override
    public PushPreviewActionContentView getViewCell(Context context, ViewGroup parent) {
        return new PushPreviewActionContentView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushPreviewActionContentView> holder, BaseUIParameters params) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushPreviewActionContentView> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters params, int position, int selectedItemId) {
        final PushPreviewActionContentView view = holder.getView();
        final Context context = view.getContext();

        view.getIcon().setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_link));
        view.getTitle().setText(context.getString(R.string.push_action));

        // Without this removal every refresh would leave another observer attached, each still
        // writing into the view it captured.
        if (mActionObserver != null) {
            mSendPushViewModel.getSelectedPushActionLive().removeObserver(mActionObserver);
        }
        mActionObserver = new Observer<PushAction>() {
            @Override
            public void onChanged(PushAction pushAction) {
                // The type label is set for every value. The second line depends on the action
                // type below.
                view.getActionTypeTextView().setText(pushAction.getText());

                // OPEN_APP hides the link line. EXTERNAL_LINK shows the current action URL.
                // SECTION shows the selected product title only when the URL contains
                // "/products/". Any other type leaves the line as it was.
                switch (pushAction.getActionType()) {
                    case OPEN_APP:
                        view.getActionLinkTextView().setVisibility(View.GONE);
                        break;
                    case EXTERNAL_LINK:
                        view.getActionLinkTextView().setVisibility(View.VISIBLE);
                        view.getActionLinkTextView().setText(mSendPushViewModel.getActionUrlLive().getValue());
                        break;
                    case SECTION:
                        // The action URL value is dereferenced here, and so is the selected
                        // product on a product URL, so both must be set when a SECTION action
                        // arrives.
                        if(mSendPushViewModel.getActionUrlLive().getValue().contains("/products/")){
                            view.getActionLinkTextView().setVisibility(View.VISIBLE);
                            PushProduct product = mSendPushViewModel.getSelectedPushProductLive().getValue();
                            view.getActionLinkTextView().setText(product.getTitle());
                        } else {
                            view.getActionLinkTextView().setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The cast throws ClassCastException unless the context is a LifecycleOwner. LiveData
        // drops the observer when that owner is destroyed, and it delivers an already set value
        // once the owner is active.
        mSendPushViewModel.getSelectedPushActionLive().observe((LifecycleOwner) context, mActionObserver);
    }

    @Override
    public BaseUIParameters getUIParameters(String uiParameters) {
        return null;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

}
