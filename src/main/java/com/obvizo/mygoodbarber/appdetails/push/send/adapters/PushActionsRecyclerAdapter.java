/*
 * Turns a list of push actions into rows of a single-column linear list. Each action gets one
 * PushActionsListIndicator, and every row shares the send-push view model given to the
 * constructor, so all rows work from one instance.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.adapters;

import android.content.Context;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushActionsListIndicator;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class PushActionsRecyclerAdapter extends GBBaseRecyclerAdapter<PushAction> {
    /**
     * Set once in the constructor and handed to every row that addListData builds.
     */
    private SendPushViewModel sendPushViewModel;

    public PushActionsRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, SendPushViewModel sendPushViewModel) {
        super(context, adapterConfigs);
        this.sendPushViewModel = sendPushViewModel;
    }

    @Override
    public void addListData(List<PushAction> data, boolean addAtFirstIndex) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        // Rows follow the input order, one per action. An empty list adds no rows, and the flag is
        // passed unchanged to addGBListIndicators.
        for(PushAction action : data){
            indicators.add(new PushActionsListIndicator(sendPushViewModel, action));
        }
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
