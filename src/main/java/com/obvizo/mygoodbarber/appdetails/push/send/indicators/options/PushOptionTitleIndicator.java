/*
 * Draws the header row of each push option group, choosing an icon and a title from the OptionType
 * given at construction: recipients, action or date. It reads no view model data; the icon comes
 * from a vector drawable looked up through DataManager and the title from string resources.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushOptionTitleContentView;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.content.DataManager;

public class PushOptionTitleIndicator extends GBRecyclerViewIndicator<PushOptionTitleContentView, SendPushViewModel, PushOptionTitleContentView.PushOptionTitleContentViewUIParams> {

    // Define the type of push option (recipients, action and date)

    public enum OptionType {
        RECIPIENTS,
        ACTION,
        DATE
    }

    /**
     * Fixed per instance, so each header indicator always shows the same icon and title.
     */
    private OptionType optionType;

    public PushOptionTitleIndicator(OptionType optionType) {
        this.optionType = optionType;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public PushOptionTitleContentView getViewCell(Context context, ViewGroup parent) {
        return new PushOptionTitleContentView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushOptionTitleContentView> holder, GBBaseRecyclerAdapter adapter, PushOptionTitleContentView.PushOptionTitleContentViewUIParams uiParams, int position, int type) {
        PushOptionTitleContentView view = holder.getView();
        Context context = view.getContext();
        // Each of the three enum values has its own case; switching on a null optionType would
        // throw a NullPointerException.
        switch (optionType) {
            case RECIPIENTS:
                // Icon and title are set together in each branch, so every header row shows a
                // matching pair.
                view.getIcon().setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_target));
                view.getTitle().setText(context.getString(R.string.push_preview_sent_to));
                break;
            case ACTION:
                view.getIcon().setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_link));
                view.getTitle().setText(context.getString(R.string.push_action));
                break;
            case DATE:
                view.getIcon().setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_clock));
                view.getTitle().setText(context.getString(R.string.push_date_of_dispatch));
                break;
        }
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushOptionTitleContentView> holder, PushOptionTitleContentView.PushOptionTitleContentViewUIParams uiParams) {

    }

    @Override
    public PushOptionTitleContentView.PushOptionTitleContentViewUIParams getUIParameters(String cellSpec) {
        // No UI parameters are supplied for this header cell.
        return null;
    }
}
