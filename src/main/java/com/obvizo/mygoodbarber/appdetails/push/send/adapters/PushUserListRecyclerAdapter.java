/*
 * Turns a list of users into single-column rows, one PushUserListIndicator per user. Each row is
 * given the select-users view model rather than the send-push one used by the other push adapters.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.adapters;

import android.content.Context;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SelectUsersViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushUserListIndicator;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class PushUserListRecyclerAdapter extends GBBaseRecyclerAdapter<PushUser> {

    /**
     * Set once by the constructor and shared by every user row this adapter creates.
     */
    private SelectUsersViewModel selectUsersViewModel;


    public PushUserListRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, SelectUsersViewModel selectUsersViewModel) {
        super(context, adapterConfigs);
        this.selectUsersViewModel = selectUsersViewModel;
    }

    @Override
    public void addListData(List<PushUser> data, boolean addAtFirstIndex) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        // One row per user, in input order. An empty list adds no rows, and the first-index flag
        // is forwarded unchanged.
        for(PushUser user : data){
            indicators.add(new PushUserListIndicator(selectUsersViewModel, user));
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
