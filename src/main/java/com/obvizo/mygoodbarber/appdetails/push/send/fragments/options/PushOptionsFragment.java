/*
 * Shows the push-notification options as a vertical list, backed by a SendPushViewModel that is
 * shared through the host activity. onCreate gets that model, requests the recipient count,
 * fetches the user list only when none is held yet, and builds the adapter around the model.
 * onCreateView inflates the layout once, attaches and seeds the adapter, and then asks the model
 * to add section actions whenever the app settings become non-null.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.adapters.PushOptionsRecyclerAdapter;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.root.data.MyGBAppSettings;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;

public class PushOptionsFragment extends Fragment {

    protected GBRecyclerView mRecyclerView;
    private View mViewContainer;
    protected PushOptionsRecyclerAdapter pushOptionsRecyclerAdapter;
    private SendPushViewModel mSendPushViewModel;

    public static PushOptionsFragment newInstance() {
        return new PushOptionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the model to the activity gives every fragment of that activity the same
        // instance, so the data loaded here stays visible to the other push screens.
        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);

        /** on récup le count et la list des users **/
        mSendPushViewModel.getRecipientsCountFromAPI();
        // A null or empty list triggers a request, and a list that already holds users is reused
        // rather than fetched again.
        if(mSendPushViewModel.getPushUserListLive().getValue() == null || mSendPushViewModel.getPushUserListLive().getValue().size() == 0){
            mSendPushViewModel.getPushUserListFromAPI();
        }
        pushOptionsRecyclerAdapter = new PushOptionsRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder()
                .setLayoutManagerOrientation(RecyclerView.VERTICAL)
                .build(),
                mSendPushViewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field, so a later call returns the same view without inflating it
        // again or adding a second settings observer.
        if (mViewContainer == null) {
            mViewContainer = inflater.inflate(R.layout.mygb_push_options_fragment, container, false);
            mRecyclerView = mViewContainer.findViewById(R.id.options_recycler_view);
            // This is a fallback that builds the same adapter here if onCreate has not already set
            // it.
            if(pushOptionsRecyclerAdapter == null) {
                pushOptionsRecyclerAdapter = new PushOptionsRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder()
                        .setLayoutManagerOrientation(RecyclerView.VERTICAL)
                        .build(),
                        mSendPushViewModel);
            }
            mRecyclerView.setGBAdapter(pushOptionsRecyclerAdapter);
            pushOptionsRecyclerAdapter.addListData(null, true);

            // The observer is bound to the fragment rather than its view, so it lives as long as
            // the fragment does, and a null settings value is ignored.
            MyGBAppSettings.getInstance().getAppSettingsLive().observe(this, new Observer<JsonNode>() {
                @Override
                public void onChanged(JsonNode jsonNode) {
                    if(jsonNode != null){
                        mSendPushViewModel.addSectionsActionsList();
                    }
                }
            });
        }

        return mViewContainer;
    }
}
