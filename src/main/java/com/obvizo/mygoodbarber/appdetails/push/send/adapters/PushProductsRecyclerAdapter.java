/*
 * Turns a list of products into rows of a single-column linear list. Each product gets one
 * PushProductListIndicator, which holds the shared send-push view model alongside its product.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.adapters;

import android.content.Context;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushProductListIndicator;
import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class PushProductsRecyclerAdapter extends GBBaseRecyclerAdapter<PushProduct> {

    /**
     * Set once by the constructor, and the same instance is handed to every product row.
     */
    private SendPushViewModel mSendPushViewModel;

    public PushProductsRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, SendPushViewModel sendPushViewModel) {
        super(context, adapterConfigs);
        mSendPushViewModel = sendPushViewModel;
    }

    @Override
    public void addListData(List<PushProduct> data, boolean addAtFirstIndex) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        // Rows follow the input order, one per product. An empty list adds nothing, and the flag
        // is forwarded as given to addGBListIndicators.
        for(PushProduct product : data){
            indicators.add(new PushProductListIndicator(mSendPushViewModel, product));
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
