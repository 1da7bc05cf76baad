/*
 * Builds the fixed options screen for sending a push as three titled sections: recipients, action
 * and date. Each title is followed by the rows for choosing within that section. Every choice row
 * gets the same send-push view model, so all of them work from one shared instance. The rows are
 * laid out one per line in a single column.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.adapters;

import android.content.Context;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushOptionActionIndicator;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushOptionDateIndicator;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushOptionTitleIndicator;
import com.obvizo.mygoodbarber.appdetails.push.send.indicators.options.PushOptionUsersIndicator;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class PushOptionsRecyclerAdapter extends GBBaseRecyclerAdapter {
    private SendPushViewModel sendPushViewModel;

    public PushOptionsRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, SendPushViewModel sendPushViewModel) {
        super(context, adapterConfigs);
        this.sendPushViewModel = sendPushViewModel;
    }

    @Override
    public void addListData(List data, boolean addAtFirstIndex) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();

        //----------- Recipients Option ------------
        indicators.add(new PushOptionTitleIndicator(PushOptionTitleIndicator.OptionType.RECIPIENTS));
        // Both recipient rows get the same view model instance and differ only in their option
        // type.
        indicators.add(new PushOptionUsersIndicator(PushOptionUsersIndicator.ScheduleOptionType.ALL_USERS, sendPushViewModel));
        indicators.add(new PushOptionUsersIndicator(PushOptionUsersIndicator.ScheduleOptionType.SOME_USERS, sendPushViewModel));

        //----------- Action Option ------------
        indicators.add(new PushOptionTitleIndicator(PushOptionTitleIndicator.OptionType.ACTION));
        // The action section has a single row and no per-type variants, unlike the recipient and
        // date sections.
        indicators.add(new PushOptionActionIndicator(sendPushViewModel));

        //----------- Date Option ------------
        indicators.add(new PushOptionTitleIndicator(PushOptionTitleIndicator.OptionType.DATE));
        // The now and schedule rows differ only in their option type and both receive the shared
        // view model.
        indicators.add(new PushOptionDateIndicator(PushOptionDateIndicator.DateOptionType.NOW, sendPushViewModel));
        indicators.add(new PushOptionDateIndicator(PushOptionDateIndicator.DateOptionType.SCHEDULE, sendPushViewModel));

        // The whole block of eight rows goes to addGBListIndicators in one call, together with the
        // caller's flag.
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
