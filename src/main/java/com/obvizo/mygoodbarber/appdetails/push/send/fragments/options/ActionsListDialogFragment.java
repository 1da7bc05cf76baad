/*
 * Dialog listing the push actions a user can attach, fed by the activity-wide SendPushViewModel.
 * The adapter is handed the model and shows the actions. The fragment watches the model's actions
 * list and refills the adapter with an animated transition. It also watches the selected action
 * and closes itself once the selection changes to a different object. A tap on the dialog's root
 * view also closes it, and the window background is made transparent once the view exists.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments.options;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.adapters.PushActionsRecyclerAdapter;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;

import java.util.List;

public class ActionsListDialogFragment extends DialogFragment {

    public static final String TAG = ActionsListDialogFragment.class.getSimpleName();

    // -----------------------------------------------------------------
    //  Variables
    // -----------------------------------------------------------------

    protected GBRecyclerView mRecyclerView;
    protected PushActionsRecyclerAdapter pushActionsRecyclerAdapter;

    private View mDialogView;
    private SendPushViewModel mSendPushViewModel;
    private RelativeLayout recyclerContainer;
    private PushAction mPushAction;

    // -----------------------------------------------------------------
    //  Fragment Lifecycle
    // -----------------------------------------------------------------

    public ActionsListDialogFragment() {}

    public static ActionsListDialogFragment newInstance() {
        return new ActionsListDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);

        // Built in onCreate so it exists before the view; onCreateView creates it again only if it
        // is null.
        pushActionsRecyclerAdapter = new PushActionsRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(1).build(), mSendPushViewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached on the fragment and reused if onCreateView runs again.
        if (mDialogView == null) {
            mDialogView = inflater.inflate(R.layout.mygb_push_action_list_dialog_fragment, container);
        }

        if (pushActionsRecyclerAdapter == null) {
            pushActionsRecyclerAdapter = new PushActionsRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(1).build(), mSendPushViewModel);
        }

        mRecyclerView = mDialogView.findViewById(R.id.actions_recycler_view);
        mRecyclerView.setGBAdapter(pushActionsRecyclerAdapter);        recyclerContainer = mDialogView.findViewById(R.id.actions_recycler_container);

        mSendPushViewModel.getSelectedPushActionLive().observe(this, new Observer<PushAction>() {
            @Override
            public void onChanged(PushAction pushAction) {
                // LiveData delivers its current value on subscribe, and that first value is
                // recorded as the baseline instead of closing the dialog. While the baseline stays
                // null, each change only replaces it.
                if (mPushAction == null) {
                    mPushAction = pushAction;
                    return;
                }

                // Compares by reference. A different object closes the dialog even if its contents
                // match, while the same object posted again keeps it open.
                if (mPushAction != pushAction)
                    dismiss();
            }
        });
        mSendPushViewModel.getActionsListLive().observe(this, new Observer<List<PushAction>>() {
            @Override
            public void onChanged(List<PushAction> actionsList) {
                // Animates the container's layout change as the new list replaces the old one.
                TransitionManager.beginDelayedTransition(recyclerContainer);
                pushActionsRecyclerAdapter.addListData(actionsList, true);
            }
        });

        // Clicks that reach the root view, not taken by a child, close the dialog.
        mDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return mDialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colour 0 is fully transparent ARGB, so the window draws no background of its own behind
        // the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
