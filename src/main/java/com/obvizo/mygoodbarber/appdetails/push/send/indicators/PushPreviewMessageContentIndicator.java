/*
 * Fills the preview row that mimics the notification itself. It shows the app name of the loaded
 * webzine and the message text, both taken from the SendPushViewModel passed to the constructor
 * when the row is refreshed.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.PushPreviewMessageView;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class PushPreviewMessageContentIndicator extends GBRecyclerViewIndicator<PushPreviewMessageView,
        SendPushViewModel, PushPreviewMessageView.PushPreviewMessageViewUIParams> {

    private SendPushViewModel sendPushViewModel;

    public PushPreviewMessageContentIndicator(SendPushViewModel sendNotificationViewModel) {
        this.sendPushViewModel = sendNotificationViewModel;
    }

    @Override
    public PushPreviewMessageView getViewCell(Context context, ViewGroup parent) {
        return new PushPreviewMessageView(context);
    }

    /**
     * Left empty because both texts depend on view model values and are written in refreshCell
     * instead.
     */
    @Override
    public void initCell(GBRecyclerViewHolder<PushPreviewMessageView> holder, PushPreviewMessageView.PushPreviewMessageViewUIParams params) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushPreviewMessageView> holder, GBBaseRecyclerAdapter adapter, PushPreviewMessageView.PushPreviewMessageViewUIParams params, int position, int selectedItemId) {
        final PushPreviewMessageView view = holder.getView();
        // The webzine value is dereferenced, so it must be loaded before this row is
        // refreshed. Both texts are read once, with no observer, so later edits appear only after
        // another refresh.
        view.getAppNameTextView().setText(sendPushViewModel.getWebzineLive().getValue().getName());
        view.getMessageTextView().setText(sendPushViewModel.getMessageLive().getValue());
    }

    /**
     * Returns null for any input. The params argument of initCell and refreshCell goes unread in
     * this class.
     */
    @Override
    public PushPreviewMessageView.PushPreviewMessageViewUIParams getUIParameters(String uiParameters) {
        return null;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

}
