/*
 * Builds the summary list shown before a push is sent, with four rows: message content,
 * recipients, action and date. Each row gets the same send-push view model and is laid out one per
 * line in a single column. Unlike the options list, each section has exactly one row and no title
 * row.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.adapters;

import android.content.Context;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.PushPreviewActionIndicator;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.PushPreviewDateIndicator;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.PushPreviewMessageContentIndicator;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.PushPreviewRecipientsIndicator;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class PushPreviewRecyclerAdapter extends GBBaseRecyclerAdapter {
    /**
     * Passed to every preview row, so all four share one view model instance.
     */
    private SendPushViewModel sendPushViewModel;

    public PushPreviewRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, SendPushViewModel sendPushViewModel) {
        super(context, adapterConfigs);
        this.sendPushViewModel = sendPushViewModel;
    }

    @Override
    public void addListData(List data, boolean addAtFirstIndex) {
        // Rows are collected first and then added in a single addGBListIndicators call with the
        // caller's flag.
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();

        //----------- Push message content Option ------------
        indicators.add(new PushPreviewMessageContentIndicator(sendPushViewModel));

        //----------- Recipients option ------------
        indicators.add(new PushPreviewRecipientsIndicator(sendPushViewModel));

        //----------- Action Option ------------
        indicators.add(new PushPreviewActionIndicator(sendPushViewModel));

        //----------- Date Option ------------
        indicators.add(new PushPreviewDateIndicator(sendPushViewModel));

        addGBListIndicators(indicators,addAtFirstIndex);
    }

    @Override
    public GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }
}
