/*
 * Fills the preview row for the dispatch date: a clock icon and title, a label saying whether the
 * push goes out now or on a schedule, and the formatted schedule date followed by a local-time
 * note. All values are read once from the SendPushViewModel during refreshCell, with no observer,
 * so changes show only after the row is refreshed again.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.PushPreviewBaseContentView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.PushPreviewDateContentView;
import com.obvizo.mygoodbarber.common.utils.DateUtils;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.content.DataManager;

public class PushPreviewDateIndicator extends GBRecyclerViewIndicator<PushPreviewDateContentView,
        SendPushViewModel, PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams> {

    private SendPushViewModel mSendPushViewModel;

    public PushPreviewDateIndicator(SendPushViewModel sendNotificationViewModel) {
        this.mSendPushViewModel = sendNotificationViewModel;
    }

    @Override
    public PushPreviewDateContentView getViewCell(Context context, ViewGroup parent) {
        return new PushPreviewDateContentView(context);
    }

    /**
     * Nothing to prepare here; every text and icon is set in refreshCell.
     */
    @Override
    public void initCell(GBRecyclerViewHolder<PushPreviewDateContentView> holder, PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams params) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushPreviewDateContentView> holder, GBBaseRecyclerAdapter adapter, PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams params, int position, int selectedItemId) {
        final PushPreviewDateContentView view = holder.getView();
        final Context context = view.getContext();
        view.getIcon().setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_clock));
        view.getTitle().setText(context.getString(R.string.push_date_of_dispatch));

        // getValue() is unboxed to a primitive here, so the send-now LiveData must hold a value
        // before this row is refreshed, or a NullPointerException is thrown.
        boolean sendNow = mSendPushViewModel.getIsSendNow().getValue();

        // Only the label differs between the two modes. True picks the "now" string and false
        // picks the "schedule" string.
        if(sendNow) {
            view.getDateTypeTextView().setText(context.getString(R.string.push_dispatch_now));
        } else {
            view.getDateTypeTextView().setText(context.getString(R.string.push_dispatch_schedule));
        }
        // The date line is shown in both modes. Even for "now" it prints the schedule value, so
        // the schedule must always hold a Calendar.
        view.getmDateInfoTextView().setVisibility(View.VISIBLE);
        view.getmDateInfoTextView().setText((DateUtils.getFormatedDate(mSendPushViewModel.getPushScheduleLive().getValue(), context) + "   " + context.getString(R.string.push_localtime)));

    }

    /**
     * Ignores its argument and returns null. Neither initCell nor refreshCell in this class reads
     * params, so the null is never dereferenced here.
     */
    @Override
    public PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams getUIParameters(String uiParameters) {
        return null;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

}
