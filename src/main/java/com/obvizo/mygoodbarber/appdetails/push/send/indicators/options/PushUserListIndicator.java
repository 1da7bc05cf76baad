/*
 * Shows one user as a checkable row in the user-selection list and keeps its checkmark in line
 * with the selected-id list in SelectUsersViewModel. refreshCell sets the display name, sets the
 * checkmark from the current list, and installs a click handler. The click handler uses the
 * checkmark's visibility as the user's state and asks the view model to flip it. An observer
 * registered on each refresh, replacing the one from the last refresh, redraws the checkmark
 * whenever the list changes.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SelectUsersViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushListUserCellView;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.List;

public class PushUserListIndicator extends GBRecyclerViewIndicator<PushListUserCellView, PushUser, BaseUIParameters> {

    private PushUser pushUser;
    private SelectUsersViewModel selectUsersViewModel;
    /**
     * Kept so each refresh can remove the previous observer before registering a new one.
     */
    private Observer<List<Integer>> selectedIdListObserver;

    /**
     * Init constructor
     *
     */
    public PushUserListIndicator(SelectUsersViewModel selectUsersViewModel, PushUser pushUser) {
        this.selectUsersViewModel = selectUsersViewModel;
        this.pushUser  = pushUser;
    }

    @Override
    public PushListUserCellView getViewCell(Context context, ViewGroup parent) {
        return new PushListUserCellView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushListUserCellView> holder, BaseUIParameters baseUIParameters) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushListUserCellView> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters data, int viewType, int position) {
    
        PushListUserCellView view = holder.getView();

        /*
         * Get the user to display
         * If the user has only an email, show it in the name field
         */
        if (pushUser.getName() != null && pushUser.getEmail() != null) {
            view.getUserNameTextView().setText(pushUser.getName().equals(" ") ? pushUser.getEmail() : pushUser.getName());
        }
        /*
         * Sync the checkbox depending of the user current status
         */
        if (selectUsersViewModel.getSelectedUsersIdListLive().getValue() != null && selectUsersViewModel.getSelectedUsersIdListLive().getValue().contains(pushUser.getId())) {
            view.getCheckmarkIconView().setVisibility(View.VISIBLE);
        } else {
            view.getCheckmarkIconView().setVisibility(View.INVISIBLE);
        }

        /*
         * ClickListener for the user cell
         * Update the selectUsersViewModel depending of the current state
         */
        view.getmContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Uses the checkmark as the current state, INVISIBLE meaning unselected, so a tap
                // on an unchecked row selects the user and a tap on a checked row unselects them.
                if (view.getCheckmarkIconView().getVisibility() == View.INVISIBLE) {
                    // to select
                    selectUsersViewModel.setUserSelectedState(pushUser.getId(), true);
                } else {
                    // to unselect
                    selectUsersViewModel.setUserSelectedState(pushUser.getId(), false);
                }
            }
        });


        /*
         * Observer to be alerted when the array change
         */
        if (selectedIdListObserver != null) {
            selectUsersViewModel.getSelectedUsersIdListLive().removeObserver(selectedIdListObserver);
        }
        selectedIdListObserver = new Observer<List<Integer>>() {
            @Override
            public void onChanged(List<Integer> selectedIdList) {
                // While select-all is on, every checkmark is hidden, even for ids in the list.
                if (selectedIdList != null && selectedIdList.contains(pushUser.getId()) && !selectUsersViewModel.getIsSelectAllLive().getValue()) {
                    view.getCheckmarkIconView().setVisibility(View.VISIBLE);
                } else {
                    view.getCheckmarkIconView().setVisibility(View.INVISIBLE);
                }
            }
        };
        // The view's context must be a LifecycleOwner for the cast to succeed.
        selectUsersViewModel.getSelectedUsersIdListLive().observe((LifecycleOwner) view.getContext(), selectedIdListObserver);
    }


    @Override
    public BaseUIParameters getUIParameters(String pushActionKey) {
        // No UI parameters are built; initCell does not use them.
        return null;
    }
}
