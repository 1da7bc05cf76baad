/*
 * Builds the two recipient-choice rows of the push sending screen, "send to all users" and "send
 * to some users", and binds each row's text and visibility to LiveData in SendPushViewModel.
 * refreshCell picks one setup from the option type given at construction. Each setup removes the
 * observers it registered on the last refresh before it registers new ones, so refreshing the row
 * does not pile up observers. The all-users row shows a loading spinner or the recipients count.
 * The some-users row shows how many users are selected, or the total user count while select-all
 * is on. Clicking either row writes the choice back to the view model.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushOptionContentView;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.List;

public class PushOptionUsersIndicator extends GBRecyclerViewIndicator<PushOptionContentView, SendPushViewModel, PushOptionContentView.PushOptionContentViewUIParams> {

    /**
     * Fixed at construction; it alone decides which of the two row setups refreshCell runs.
     */
    private ScheduleOptionType optionType;
    private SendPushViewModel sendPushViewModel;
    /**
     * Each observer field keeps the observer last registered on one LiveData, so the next refresh
     * can remove it before adding a replacement bound to the current view.
     */
    private Observer<Boolean> allUsersSelectedObserver;
    private Observer<Boolean> loadingUsersObserver;
    private Observer<Integer> recipientsCountObserver;
    private Observer<Boolean> someUsersSelectedObserver;
    private Observer<List<Integer>> selectedUsersObserver;
    private Observer<Integer> allUsersCountObserver;


    public PushOptionUsersIndicator(ScheduleOptionType optionType, SendPushViewModel model) {
        this.optionType = optionType;
        this.sendPushViewModel = model;
    }

    @Override
    public PushOptionContentView getViewCell(Context context, ViewGroup parent) {
        return new PushOptionContentView(context);
    }

    /**
     * Left empty because refreshCell does all the binding.
     */
    @Override
    public void initCell(GBRecyclerViewHolder<PushOptionContentView> holder, PushOptionContentView.PushOptionContentViewUIParams uiParams) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushOptionContentView> holder, GBBaseRecyclerAdapter adapter, PushOptionContentView.PushOptionContentViewUIParams data, int viewType, int position) {
        PushOptionContentView view = holder.getView();
        Context context = view.getContext();

        switch (optionType) {
            case ALL_USERS:
                // The context passed on must be a LifecycleOwner, because each setup casts it to
                // register its observers.
                setAllUsersOptionView(view, context);
                break;

            case SOME_USERS:
                setSomeUsersOptionView(view, context);
                break;

            default:
                break;
        }
    }

    /**
     * Comportment for the allUsers option view
     */
    private void setAllUsersOptionView(PushOptionContentView optionViewLayout, final Context context) {
        final PushOptionContentView view = optionViewLayout;

        view.getTitle().setText(context.getString(R.string.push_send_to_all_users));
        // Hidden until the observers below decide; the count is only shown once the state is
        // known.
        view.getInfo().setVisibility(View.GONE);


        if (allUsersSelectedObserver != null) {
            sendPushViewModel.getIsToAllUsersLive().removeObserver(allUsersSelectedObserver);
        }
        allUsersSelectedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isToAllUsers) {
                // Worked case: to-all true and loading false makes the count visible; to-all true
                // and loading true leaves it hidden, and the loading observer shows the spinner
                // instead.
                if (!isToAllUsers) {
                    view.getInfo().setVisibility(View.GONE);
                    view.getmLoadingCicle().setVisibility(View.GONE);
                } else {
                    // This check stops the count text from appearing next to the spinner while
                    // users are still loading.
                    if (!sendPushViewModel.getIsLoadingUsersLive().getValue()) {
                        view.getInfo().setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        sendPushViewModel.getIsToAllUsersLive().observe((LifecycleOwner) context, allUsersSelectedObserver);


        if (loadingUsersObserver != null) {
            sendPushViewModel.getIsLoadingUsersLive().removeObserver(loadingUsersObserver);
        }
        loadingUsersObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // The spinner shows only while loading and sending to all. Every other case hides
                // it and shows the count if sending to all.
                if (isLoading && sendPushViewModel.getIsToAllUsersLive().getValue()) {
                    view.getmLoadingCicle().setVisibility(View.VISIBLE);
                    view.getInfo().setVisibility(View.GONE);
                } else {
                    if (sendPushViewModel.getIsToAllUsersLive().getValue()) {
                        view.getInfo().setVisibility(View.VISIBLE);
                    }
                    view.getmLoadingCicle().setVisibility(View.GONE);
                }
            }
        };
        sendPushViewModel.getIsLoadingUsersLive().observe((LifecycleOwner) context, loadingUsersObserver);

        if (recipientsCountObserver != null) {
            sendPushViewModel.getRecipientsCountLive().removeObserver(recipientsCountObserver);
        }
        recipientsCountObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer usersCount) {
                view.getInfo().setText(usersCount + "");
            }
        };
        sendPushViewModel.getRecipientsCountLive().observe((LifecycleOwner) context, recipientsCountObserver);

        // Only sets the flag; both rows then update through their observers on the same LiveData.
        view.findViewById(R.id.option_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // send to all users
                sendPushViewModel.setIsToAllUsersLive(true);
            }
        });
    }


    private void setSomeUsersOptionView(PushOptionContentView optionViewLayout, final Context context) {
        final PushOptionContentView view = optionViewLayout;

        view.getTitle().setText(context.getString(R.string.push_send_to_some_users));
        view.getInfo().setVisibility(View.GONE);

        if (someUsersSelectedObserver != null) {
            // This row watches the same to-all flag as the all-users row but with the opposite
            // result: its count is visible only when not sending to all.
            sendPushViewModel.getIsToAllUsersLive().removeObserver(someUsersSelectedObserver);
        }
        someUsersSelectedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isToAllUsers) {
                if (isToAllUsers) {
                    view.getInfo().setVisibility(View.GONE);
                } else {
                    view.getInfo().setVisibility(View.VISIBLE);
                }
            }
        };
        sendPushViewModel.getIsToAllUsersLive().observe((LifecycleOwner) context, someUsersSelectedObserver);


        if (selectedUsersObserver != null) {
            sendPushViewModel.getSelectedUsersIdListLive().removeObserver(selectedUsersObserver);
        }
        selectedUsersObserver = new Observer<List<Integer>>() {
            @Override
            public void onChanged(List<Integer> selectedUsers) {
                // While select-all is on, the size of the id list is skipped and the total count
                // from the observer below is shown instead. Example: three ids selected with
                // select-all off shows "3".
                if (selectedUsers != null && !sendPushViewModel.getIsSelectAllLive().getValue()) {
                    view.getInfo().setText(selectedUsers.size() + "");
                }
            }
        };
        sendPushViewModel.getSelectedUsersIdListLive().observe((LifecycleOwner) context, selectedUsersObserver);

        if (allUsersCountObserver != null) {
            sendPushViewModel.getAllUsersCount().removeObserver(allUsersCountObserver);
        }
        allUsersCountObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer allUsersCount) {
                // Reads the count back from the LiveData that delivered it, so it shows the same
                // value as the parameter.
                if (sendPushViewModel.getIsSelectAllLive().getValue()) {
                    view.getInfo().setText(sendPushViewModel.getAllUsersCount().getValue() + "");
                }
            }
        };
        sendPushViewModel.getAllUsersCount().observe((LifecycleOwner) context, allUsersCountObserver);

        view.findViewById(R.id.option_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the to-all flag before asking for navigation to the SEND_TO screen, so
                // the rows already show the some-users choice.
                sendPushViewModel.setIsToAllUsersLive(false);
                sendPushViewModel.setFragmentTypeForNavigation(SendPushViewModel.FragmentType.SEND_TO, true);
            }
        });
    }


    public enum ScheduleOptionType {
        ALL_USERS,
        SOME_USERS
    }

    @Override
    public PushOptionContentView.PushOptionContentViewUIParams getUIParameters(String data) {
        // No UI parameters are built; initCell ignores them anyway.
        return null;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }



}
