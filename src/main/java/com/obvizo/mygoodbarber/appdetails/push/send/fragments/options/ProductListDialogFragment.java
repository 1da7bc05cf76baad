/*
 * Dialog for choosing a product to attach to the push, driven by the activity-wide
 * SendPushViewModel. It reuses the actions list dialog layout, retitles it, and fills its recycler
 * from the model's product list, redrawing with a transition whenever that list changes. It
 * watches the selected product and closes itself once the selection becomes a different object. A
 * click on the root view also closes it.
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
import com.obvizo.mygoodbarber.appdetails.push.send.adapters.PushProductsRecyclerAdapter;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.views.GBTextView;

import java.util.List;

public class ProductListDialogFragment extends DialogFragment {

    public static final String TAG = ActionsListDialogFragment.class.getSimpleName();

    // -----------------------------------------------------------------
    //  Variables
    // -----------------------------------------------------------------

    protected GBRecyclerView mRecyclerView;
    protected PushProductsRecyclerAdapter pushProductsRecyclerAdapter;

    private View mDialogView;
    private SendPushViewModel mSendPushViewModel;
    private RelativeLayout recyclerContainer;
    private PushProduct mPushProduct;

    // -----------------------------------------------------------------
    //  Fragment Lifecycle
    // -----------------------------------------------------------------

    public ProductListDialogFragment() {}

    public static ProductListDialogFragment newInstance() {
        return new ProductListDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);

        // The adapter is given the model; this fragment reacts only to the model's selected
        // product, not to adapter events.
        pushProductsRecyclerAdapter = new PushProductsRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(1).build(), mSendPushViewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and then reused.
        if (mDialogView == null) {
            mDialogView = inflater.inflate(R.layout.mygb_push_action_list_dialog_fragment, container);
        }

        if (pushProductsRecyclerAdapter == null) {
            pushProductsRecyclerAdapter = new PushProductsRecyclerAdapter(getContext(), new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(1).build(), mSendPushViewModel);
        }

        // The shared layout's title is overwritten here; the recycler and container ids are the
        // ones defined for the actions layout.
        GBTextView title = mDialogView.findViewById(R.id.tv_dialog_title);
        title.setText(getString(R.string.push_select_product));

        mRecyclerView = mDialogView.findViewById(R.id.actions_recycler_view);
        mRecyclerView.setGBAdapter(pushProductsRecyclerAdapter);        recyclerContainer = mDialogView.findViewById(R.id.actions_recycler_container);

        // The current value delivered on subscribe becomes the baseline. While that baseline is
        // null, changes only replace it instead of closing the dialog.
        mSendPushViewModel.getSelectedPushProductLive().observe(this, new Observer<PushProduct>() {
            @Override
            public void onChanged(PushProduct pushProduct) {
                if (mPushProduct == null) {
                    mPushProduct = pushProduct;
                    return;
                }

                // Reference comparison: a new PushProduct object closes the dialog even if its
                // content is equal.
                if (mPushProduct != pushProduct)
                    dismiss();
            }
        });
        mSendPushViewModel.getPushProductsListLive().observe(this, new Observer<List<PushProduct>>() {
            @Override
            public void onChanged(List<PushProduct> actionsList) {
                // Animates the container's layout change while the list is swapped.
                TransitionManager.beginDelayedTransition(recyclerContainer);
                pushProductsRecyclerAdapter.addListData(actionsList, true);
            }
        });

        // Clicks not handled by a child view close the dialog.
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
        // A zero colour is fully transparent, so the dialog window draws no background behind the
        // layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
