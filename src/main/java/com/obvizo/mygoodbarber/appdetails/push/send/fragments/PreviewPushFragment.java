/*
 * Shows a preview list of the push being composed, backed by the activity-wide SendPushViewModel
 * that the other send-push screens share. onCreate fetches the view model, starts the recipient
 * count request and subscribes to the model's progress flag. This way a loading circle on the
 * activity follows that state while this fragment is alive. The view is inflated once and reused
 * on later onCreateView calls.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.adapters.PushPreviewRecyclerAdapter;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;

public class PreviewPushFragment extends Fragment {

    private static final String TAG = PreviewPushFragment.class.getSimpleName();

    // -----------------------------------------------------------------
    //  Variables
    // -----------------------------------------------------------------

    protected GBRecyclerView mRecyclerView;
    protected PushPreviewRecyclerAdapter pushPreviewRecyclerAdapter;

    private View mViewContainer;
    private SendPushViewModel mSendPushViewModel;

    // -----------------------------------------------------------------
    //  Fragment Lifecycle
    // -----------------------------------------------------------------

    public static PreviewPushFragment newInstance() {
        return new PreviewPushFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment of that activity sees the same model instance
        // and state.
        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);
        // Started before the view exists. This fragment never reads the count itself; the adapter
        // receives the model.
        mSendPushViewModel.getRecipientsCountFromAPI();

        pushPreviewRecyclerAdapter = new PushPreviewRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(1).build(), mSendPushViewModel);

        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        mSendPushViewModel.getDisplayProgressCircleLive().observe(this, displayProgressCircleObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation, so the recycler and adapter setup runs once per
        // fragment instance.
        if (mViewContainer == null) {
            mViewContainer = inflater.inflate(R.layout.mygb_preview_notification_fragment, container, false);

            mRecyclerView = mViewContainer.findViewById(R.id.preview_recycler_view);

            if (pushPreviewRecyclerAdapter == null)
                pushPreviewRecyclerAdapter = new PushPreviewRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(1).build(), mSendPushViewModel);
            mRecyclerView.setGBAdapter(pushPreviewRecyclerAdapter);
            // Passes a null list with the flag set; which rows appear is decided inside the
            // adapter, which holds the view model.
            pushPreviewRecyclerAdapter.addListData(null, true);
        }

        return mViewContainer;
    }

    // -----------------------------------------------------------------
    //  Observers
    // -----------------------------------------------------------------

    private Observer<Boolean> displayProgressCircleObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShown) {
                // isShown is unboxed, so the model must never post null to this LiveData.
                if (isShown)
                    UiUtils.showProgressCircle(getActivity());
                else
                    UiUtils.hideProgressCircle(getActivity());
            }
        };
    }

}
