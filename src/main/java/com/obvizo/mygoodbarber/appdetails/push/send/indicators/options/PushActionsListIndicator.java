/*
 * Renders one push action as a row in the list of actions the user can pick from. Each refresh
 * indents the title and separator by the action's level, bolds level-1 entries and registers two
 * observers on the view model's live data. One tints the title when the selected action is this
 * exact instance; the other shows a spinner on section-header rows while users load. Observers
 * from the previous refresh are removed first, and the cell's context is cast to LifecycleOwner,
 * so it must be one. Tapping a selectable row that is not already selected writes it back as the
 * selected action, which fires the tint observer again.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushActionListContentView;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class PushActionsListIndicator extends GBRecyclerViewIndicator<PushActionListContentView, PushAction, BaseUIParameters> {

    private SendPushViewModel mSendPushViewModel;
    /**
     * The one action this indicator draws, so each row in the list needs its own indicator
     * instance.
     */
    private PushAction mPushAction;
    /**
     * Kept so the next refreshCell can detach it before registering a replacement; without that,
     * every refresh would add another observer writing to the same view.
     */
    private Observer<PushAction> mSelectedActionObserver;
    private Observer<Boolean> mLoadingObserver;

    public PushActionsListIndicator(SendPushViewModel sendPushViewModel, PushAction pushAction) {
        super();
        mSendPushViewModel = sendPushViewModel;
        mPushAction = pushAction;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public PushActionListContentView getViewCell(Context context, ViewGroup parent) {
        return new PushActionListContentView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushActionListContentView> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters uiParams, int position, int type) {
        PushActionListContentView view = holder.getView();
        final Context context = view.getContext();

        view.getActionTitleView().setText(mPushAction.getText());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(view.getActionTitleView().getLayoutParams());
        // Indent grows linearly with depth: level 0 gets no margin, level 2 gets twice the
        // margins_and_padding_18 offset. The same formula at the separator keeps the line aligned
        // with the text.
        layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margins_and_padding_18) * mPushAction.getLevel();
        // An anchor of 0 turns horizontal centering off and 1 turns vertical centering on, so the
        // title sits left-aligned at the indent but vertically centered.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        view.getActionTitleView().setLayoutParams(layoutParams);
        // Only level-1 entries are bold; every other level, including 0, is reset to normal so a
        // rebound view does not keep an earlier style.
        if (mPushAction.getLevel() == 1) {
            view.getActionTitleView().setTypeface(null, Typeface.BOLD);
        } else {
            view.getActionTitleView().setTypeface(null, Typeface.NORMAL);
        }

        if (mSelectedActionObserver != null) {
            mSendPushViewModel.getSelectedPushActionLive().removeObserver(mSelectedActionObserver);
        }
        mSelectedActionObserver = new Observer<PushAction>() {
            @Override
            public void onChanged(PushAction pushAction) {
                // Compares by reference, not equals(), so only the same PushAction object that was
                // stored as selected gets the highlight color.
                if (pushAction == mPushAction) {
                    view.getActionTitleView().setTextColor(context.getResources().getColor(R.color.mygb_commerce_use_list_select_all_text_color));
                } else {
                    view.getActionTitleView().setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        };
        // observe() delivers the current value once the owner is started, so the color is set on
        // bind and not only on later changes.
        mSendPushViewModel.getSelectedPushActionLive().observe((LifecycleOwner) context, mSelectedActionObserver);

        RelativeLayout.LayoutParams separatorViewParams =
                new RelativeLayout.LayoutParams(view.getSeparatorView().getLayoutParams());
        separatorViewParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margins_and_padding_18) * mPushAction.getLevel();
        separatorViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        view.getSeparatorView().setLayoutParams(separatorViewParams);

        // Listeners are attached only when the action can be chosen and is not the one already
        // selected; clicking then stores it in the view model.
        if (mPushAction.isSelectable() && (mPushAction != mSendPushViewModel.getSelectedPushActionLive().getValue())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSendPushViewModel.setSelectedPushAction(mPushAction);
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int motionAction = event.getActionMasked();

                    switch (motionAction) {
                        case MotionEvent.ACTION_DOWN:
                            UiUtils.alphaDimLow(view.getActionTitleView());
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            UiUtils.alphaDimHi(view.getActionTitleView());
                            break;
                    }
                    // Return false so that the actual onClick event will also be called
                    return false;
                }
            });
        }

        if (mLoadingObserver != null) {
            mSendPushViewModel.getIsLoadingUsersLive().removeObserver(mLoadingObserver);
        }
        mLoadingObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Only section-header rows react; other rows ignore the loading flag entirely.
                if (mPushAction.getActionType() == PushAction.ActionType.SECTIONS_HEADER) {
                    view.getLoadingCicle().setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
            }
        };
        mSendPushViewModel.getIsLoadingUsersLive().observe((LifecycleOwner) context, mLoadingObserver);

    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushActionListContentView> holder, BaseUIParameters uiParams) {

    }

    @Override
    public BaseUIParameters getUIParameters(String cellSpec) {
        return null;
    }
}
