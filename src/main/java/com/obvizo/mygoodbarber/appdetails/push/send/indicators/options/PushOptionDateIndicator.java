/*
 * Draws one of the two dispatch-time rows, chosen by the DateOptionType given at construction. The
 * NOW row shows a checkmark while the view model's send-now flag is true, and tapping it sets that
 * flag to true. The SCHEDULE row opens a date picker limited to the range from the moment of
 * opening onward, and shows the formatted scheduled date only while send-now is false. Every
 * refresh detaches the observers from the previous refresh before registering new ones on the view
 * model's live data. The cell's context must be both a LifecycleOwner and a FragmentActivity for
 * the casts to succeed.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.options.OptionsDatePickerDialogFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushOptionContentView;
import com.obvizo.mygoodbarber.common.utils.DateUtils;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PushOptionDateIndicator extends GBRecyclerViewIndicator<PushOptionContentView, SendPushViewModel, PushOptionContentView.PushOptionContentViewUIParams> {

    // Define the type of push dispatch option (now or scheduled push)

    public enum DateOptionType {
        NOW,
        SCHEDULE
    }

    /**
     * Fixed per instance; refreshCell switches on it, so one indicator always draws the same kind
     * of row.
     */
    private DateOptionType optionType;
    private SendPushViewModel sendPushViewModel;
    /**
     * One field per registered observer, so each refresh can remove exactly the observer it added
     * last time.
     */
    private Observer<Boolean> nowSendNowObserver;
    private Observer<Boolean> scheduleSendNowObserver;
    private Observer<Calendar> pushScheduleObserver;

    public PushOptionDateIndicator(DateOptionType optionType, SendPushViewModel sendPushViewModel) {
        this.optionType = optionType;
        this.sendPushViewModel = sendPushViewModel;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public PushOptionContentView getViewCell(Context context, ViewGroup parent) {
        return new PushOptionContentView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushOptionContentView> holder, GBBaseRecyclerAdapter adapter, PushOptionContentView.PushOptionContentViewUIParams uiParams, int position, int type) {
        final PushOptionContentView view = holder.getView();
        final Context context = view.getContext();

        // Display proper view according to option type

        switch (optionType) {
            case NOW:
                setNowOptionView(view, context);
                break;
            case SCHEDULE:
                setScheduleOptionView(view, context);
                break;
        }
    }

    private void setNowOptionView(PushOptionContentView view, Context context) {

        final ImageView checkMarkIcon = view.getCheckMarkIcon();
        // Shown up front so the row is not blank before live data delivers; the observer then sets
        // it from the actual flag.
        checkMarkIcon.setVisibility(View.VISIBLE);

        view.getTitle().setText(context.getString(R.string.push_dispatch_now));
        // The NOW row never shows the info line, which is reserved for the scheduled date.
        view.getInfo().setVisibility(View.GONE);

        if (nowSendNowObserver != null) {
            sendPushViewModel.getIsSendNow().removeObserver(nowSendNowObserver);
        }
        nowSendNowObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSendNow) {
                if (isSendNow) {
                    checkMarkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkMarkIcon.setVisibility(View.GONE);
                }
            }
        };
        sendPushViewModel.getIsSendNow().observe((LifecycleOwner) context, nowSendNowObserver);

        view.findViewById(R.id.option_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only ever sets send-now to true.
                sendPushViewModel.setIsSendNowLive(true);
            }
        });
    }

    private void setScheduleOptionView(PushOptionContentView view, Context context) {
        view.getTitle().setText(context.getString(R.string.push_dispatch_schedule));
        view.findViewById(R.id.option_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDatePickerDialog(context);
            }
        });

        // Same detach-then-register pattern as the NOW row, keeping a single observer per live
        // data even after repeated refreshes.
        if (scheduleSendNowObserver != null) {
            sendPushViewModel.getIsSendNow().removeObserver(scheduleSendNowObserver);
        }
        scheduleSendNowObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSendNow) {
                if (isSendNow) {
                    // The scheduled date text is visible only when the push is not sent
                    // immediately.
                    view.getInfo().setVisibility(View.GONE);
                } else {
                    view.getInfo().setVisibility(View.VISIBLE);
                }
            }
        };
        sendPushViewModel.getIsSendNow().observe((LifecycleOwner) context, scheduleSendNowObserver);

        // Set selected date

        if (pushScheduleObserver != null) {
            sendPushViewModel.getPushScheduleLive().removeObserver(pushScheduleObserver);
        }
        pushScheduleObserver = new Observer<Calendar>() {
            @Override
            public void onChanged(Calendar calendar) {
                // Formats the live data's current value instead of the callback argument; during a
                // dispatch both are the same Calendar.
                view.getInfo().setText(DateUtils.getFormatedDate(sendPushViewModel.getPushScheduleLive().getValue(), context));
            }
        };
        sendPushViewModel.getPushScheduleLive().observe((LifecycleOwner) context, pushScheduleObserver);
    }

    private void displayDatePickerDialog(Context context) {
        // The view model is handed to the dialog directly, so a picked date is written there
        // rather than returned to this indicator.
        OptionsDatePickerDialogFragment fragment = new OptionsDatePickerDialogFragment(sendPushViewModel);
        // Both calendars start at the current time, so the minimum passed to the picker is the
        // moment the dialog opens.
        GregorianCalendar minDateCal = new GregorianCalendar();
        GregorianCalendar maxDateCal = new GregorianCalendar();
        // The dispatch can be scheduled at most 10 years from now
        maxDateCal.add(Calendar.YEAR, 10);

        fragment.setMinDate(minDateCal);
        fragment.setMaxDate(maxDateCal);
        fragment.show(((FragmentActivity)context).getSupportFragmentManager(), "DatePicker");
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushOptionContentView> holder, PushOptionContentView.PushOptionContentViewUIParams uiParams) {

    }

    @Override
    public PushOptionContentView.PushOptionContentViewUIParams getUIParameters(String cellSpec) {
        return null;
    }
}
