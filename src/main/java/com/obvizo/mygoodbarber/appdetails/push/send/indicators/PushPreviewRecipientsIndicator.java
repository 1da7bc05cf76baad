/*
 * Fills the preview row that states who receives the push: an icon, a title, then a count with a
 * singular or plural customer label. Three observers on the SendPushViewModel feed one writer,
 * updateRecipientsView. The recipients count is used when sending to all users, the all-users
 * count when select-all is on, and the size of the selected id list otherwise. refreshCell must
 * run before any observer fires, since it stores the view and context that the writer uses.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.PushPreviewBaseContentView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.PushPreviewRecipientsContentView;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.List;

public class PushPreviewRecipientsIndicator extends GBRecyclerViewIndicator<PushPreviewRecipientsContentView,
        SendPushViewModel, PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams> {

    private SendPushViewModel mSendPushViewModel;
    /**
     * Overwritten by each refreshCell, so updateRecipientsView always writes into the most
     * recently refreshed view, with that view's context.
     */
    private PushPreviewRecipientsContentView recipientsView;
    private Context context;
    private Observer<Integer> mRecipientsCountObserver;

    public PushPreviewRecipientsIndicator(SendPushViewModel sendNotificationViewModel) {
        this.mSendPushViewModel = sendNotificationViewModel;
    }

    @Override
    public PushPreviewRecipientsContentView getViewCell(Context context, ViewGroup parent) {
        return new PushPreviewRecipientsContentView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushPreviewRecipientsContentView> holder, PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams params) {

    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushPreviewRecipientsContentView> holder, GBBaseRecyclerAdapter adapter, PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams params, int position, int selectedItemId) {
        recipientsView = holder.getView();
        context = recipientsView.getContext();

        recipientsView.getIcon().setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_commerce_target));
        recipientsView.getTitle().setText(context.getString(R.string.push_preview_sent_to));

        // The count observer is created once. All three observers are single instances, and
        // LiveData ignores re-adding one to the same owner.
        if (mRecipientsCountObserver == null) {
            mRecipientsCountObserver = recipientsCountObserver(recipientsView, context);
        }
        mSendPushViewModel.getRecipientsCountLive().observe((LifecycleOwner) context, mRecipientsCountObserver);
        mSendPushViewModel.getIsSelectAllLive().observe((LifecycleOwner) context, allSelectedObserver);
        mSendPushViewModel.getSelectedUsersIdListLive().observe((LifecycleOwner) context, selectedUsersIdListObserver);
    }

    private Observer<List<Integer>> selectedUsersIdListObserver = new Observer<List<Integer>>() {
        @Override
        public void onChanged(@Nullable List<Integer> selectedUsersIds) {
            // Counts the explicit selection only when neither the to-all flag nor the select-all
            // flag is on. Both flag values are unboxed, so they must be set. A list of three ids
            // shows 3 with the plural label.
            if (selectedUsersIds != null && !mSendPushViewModel.getIsToAllUsersLive().getValue() && !mSendPushViewModel.getIsSelectAllLive().getValue()) {
                int size = selectedUsersIds.size();
                updateRecipientsView(size);
            }
        }
    };

    private Observer<Boolean> allSelectedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean allSelected) {
            // allSelected is unboxed, so a null value throws. False writes nothing, so the last
            // count stays shown.
            if(allSelected && !mSendPushViewModel.getIsToAllUsersLive().getValue()) {
                // The all-users count is unboxed to int and must be non-null at this point.
                updateRecipientsView(mSendPushViewModel.getAllUsersCount().getValue());
            }
        }
    };

    private Observer<Integer> recipientsCountObserver(PushPreviewRecipientsContentView view, Context context) {
        return new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer recipientsCount) {
                // Writes only in to-all mode and skips a null count. The view and context passed
                // in go unused because the writer reads the fields.
                if (recipientsCount != null && mSendPushViewModel.getIsToAllUsersLive().getValue()) {
                    updateRecipientsView(recipientsCount);
                }
            }
        };
    }

    /**
     * Writes the number as text and picks the label. Only counts above 1 get the plural string, so
     * 0 and 1 both show the singular one, while 2 shows "2" with the plural label.
     */
    public void updateRecipientsView(int recipientsCount) {
        recipientsView.getRecipientsCountTextView().setText("" + recipientsCount);
        if(recipientsCount > 1){
            recipientsView.getRecipientsText().setText(context.getString(R.string.push_preview_customers));
        } else {
            recipientsView.getRecipientsText().setText(context.getString(R.string.push_preview_customer));
        }
    }

    @Override
    public PushPreviewBaseContentView.PushPreviewBaseContentViewUIParams getUIParameters(String uiParameters) {
        return null;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

}
