/*
 * Binds the "action" cell of the send-push options screen, made of an action row, a sections row
 * and an external-link text field. Clicking the action row opens the actions list dialog, and
 * clicking the sections row opens the product list dialog. Six observer fields listen to the view
 * model: the selected action sets the title and shows or hides the link field, link validity
 * colors the text red or black, and the products flag swaps in the sections view. The selected
 * product titles that view, and the product loading flag toggles a spinner. Typed text goes to
 * setActionUrl through the watcher, and the keyboard's Done key calls processExternalLink.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.indicators.options;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.options.ActionsListDialogFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.fragments.options.ProductListDialogFragment;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushExternalLinkActionContentView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushOptionActionContentView;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.PushOptionContentView;
import com.obvizo.mygoodbarber.common.data.model.PushAction;
import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

public class PushOptionActionIndicator extends GBRecyclerViewIndicator<PushOptionActionContentView, SendPushViewModel, BaseUIParameters> {

    /**
     * The view fields below are overwritten on each refreshCell, so every observer and listener
     * acts on the views of the most recently bound cell.
     */
    private SendPushViewModel mSendPushViewModel;

    private PushOptionActionContentView pushOptionActionContentView;
    private PushExternalLinkActionContentView mExternalLinkView;
    private PushOptionContentView mSectionsView;


    /**
     * Listens for text changes in the external link text field
     */

    private TextWatcher externalLinkTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Notify view model when text has changed
            mSendPushViewModel.setActionUrl(s.toString());
            // Set text color to black when user write something
            mExternalLinkView.getLinkEditText().setTextColor(pushOptionActionContentView.getContext().getResources().getColor(R.color.black));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Only the Done action is consumed (returns true) after validating the link and closing the
     * keyboard; any other editor action returns false so the platform handles it.
     */
    private TextView.OnEditorActionListener externalLinkEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mSendPushViewModel.processExternalLink();
                hideSoftKeyboard();
                return true;
            }
            return false;
        }
    };

    /**
     * Keeps the action row's title in step with the view model's selected action.
     */
    private Observer<PushAction> selectedActionTitleObserver = new Observer<PushAction>() {
        @Override
        public void onChanged(PushAction pushAction) {
            pushOptionActionContentView.getActionTitle().setText(pushAction.getText());
        }
    };

    // When a new actions is selected, show/hide the external link edit text

    private Observer<PushAction> selectedActionObserver = new Observer<PushAction>() {
        @Override
        public void onChanged(PushAction pushAction) {
            // Only EXTERNAL_LINK shows the field; every other type hides it, which also resets its
            // text and closes the keyboard.
            if (pushAction.getActionType() == PushAction.ActionType.EXTERNAL_LINK) {
                displayExternalLinkEditText();
            } else {
                hideExternalLinkEditText();
            }
        }
    };

    // When the external link changes, set its text color to black or red (invalid feedback for the user)
    private Observer<Boolean> isExternalLinkValidObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isExternalLinkValid) {
            if (isExternalLinkValid) {
                mExternalLinkView.getLinkEditText().setTextColor(pushOptionActionContentView.getContext().getResources().getColor(R.color.black));
            } else {
                mExternalLinkView.getLinkEditText().setTextColor(pushOptionActionContentView.getContext().getResources().getColor(R.color.red));
            }
        }
    };

    private Observer<Boolean> shouldDisplaySectionsViewObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean shouldDisplaySectionsView) {
            // Showing the sections view also hides the link field, so the two are never left open
            // together by this observer.
            if (shouldDisplaySectionsView) {
                mSectionsView.setVisibility(View.VISIBLE);
                hideExternalLinkEditText();
            } else {
                mSectionsView.setVisibility(View.GONE);
            }
        }
    };

    private Observer<PushProduct> selectedPushProductObserver = new Observer<PushProduct>() {
        @Override
        public void onChanged(PushProduct pushProduct) {
            // A null product is ignored, so the sections title keeps whatever it last showed.
            if (pushProduct != null) {
                mSectionsView.getTitle().setText(pushProduct.getTitle());
            }
        }
    };

    private Observer<Boolean> isLoadingProductsObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLoading) {
            if (isLoading) {
                pushOptionActionContentView.getActionView().getmLoadingCicle().setVisibility(View.VISIBLE);
            } else {
                pushOptionActionContentView.getActionView().getmLoadingCicle().setVisibility(View.GONE);
            }
        }
    };

    public PushOptionActionIndicator(SendPushViewModel sendPushViewModel) {
        mSendPushViewModel = sendPushViewModel;
    }

    @Override
    public PushOptionActionContentView getViewCell(Context context, ViewGroup parent) {
        return new PushOptionActionContentView(context);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<PushOptionActionContentView> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters uiParams, int position, int type) {
        // Must run before the observe calls below, because the observers dereference these fields
        // as soon as live data delivers a value.
        pushOptionActionContentView = holder.getView();
        mExternalLinkView = pushOptionActionContentView.getExternalLinkView();
        mSectionsView = pushOptionActionContentView.getSectionsView();
        Context context = pushOptionActionContentView.getContext();

        // Each refresh replaces the click listener; the context is later cast to FragmentActivity
        // to reach its fragment manager.
        pushOptionActionContentView.getActionView().findViewById(R.id.option_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayActionListDialog(context);
            }
        });
        pushOptionActionContentView.getSectionsView().findViewById(R.id.option_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySectionsListDialog(context);
            }
        });

        // Observers

        mSendPushViewModel.getSelectedPushActionLive().observe((LifecycleOwner) context, selectedActionTitleObserver);

        // The same observer objects are registered on every refresh; LiveData ignores a repeat
        // registration with the same owner but throws if the owner differs.
        mSendPushViewModel.getSelectedPushActionLive().observe((LifecycleOwner) context, selectedActionObserver);
        mSendPushViewModel.getIsExternalLinkValid().observe((LifecycleOwner) context, isExternalLinkValidObserver);
        mSendPushViewModel.getShouldDisplayProductsDialogLive().observe((LifecycleOwner) context, shouldDisplaySectionsViewObserver);
        mSendPushViewModel.getSelectedPushProductLive().observe((LifecycleOwner) context, selectedPushProductObserver);
        mSendPushViewModel.getIsLoadingProductsLive().observe((LifecycleOwner) context, isLoadingProductsObserver);

    }

    /**
     * Displays the external link EditText and its parent in order to display a feedback in case the link is invalid
     */

    private void displayExternalLinkEditText() {
        // The hint string is written as real text, and the cursor moved to its end, before the
        // watcher is attached at the next steps, so this reset is not sent as the action URL.
        mExternalLinkView.getLinkEditText().setText(pushOptionActionContentView.getContext().getResources().getString(R.string.push_external_link_hint));
        mExternalLinkView.getLinkEditText().setSelection(mExternalLinkView.getLinkEditText().getText().length());
        mExternalLinkView.getLinkEditText().setTextColor(pushOptionActionContentView.getContext().getResources().getColor(R.color.mygb_commerce_preview_content_title_color));
        mExternalLinkView.setVisibility(View.VISIBLE);
        mExternalLinkView.getLinkEditText().addTextChangedListener(externalLinkTextWatcher);

        // Focus goes to the field before forcing the keyboard open, so typing lands in the link
        // immediately; the Done listener is attached last.
        mExternalLinkView.getLinkEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) mExternalLinkView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mExternalLinkView.getLinkEditText(), InputMethodManager.SHOW_FORCED);
        mExternalLinkView.getLinkEditText().setOnEditorActionListener(externalLinkEditorListener);
    }

    /**
     * Hides the external link EditText and its parent and resets its text to the hint
     */

    private void hideExternalLinkEditText() {
        mExternalLinkView.setVisibility(View.GONE);
        // The text is reset after the field is hidden, so the next display starts from the hint
        // again. The watcher is removed first, so the hint does not become the action URL.
        mExternalLinkView.getLinkEditText().removeTextChangedListener(externalLinkTextWatcher);
        mExternalLinkView.getLinkEditText().setText(pushOptionActionContentView.getContext().getResources().getString(R.string.push_external_link_hint));
        hideSoftKeyboard();
    }

    /**
     * Hides the soft keyboard
     */

    private void hideSoftKeyboard() {
        // Closes the keyboard for the window holding the link view; flag 0 means no extra hide
        // conditions.
        InputMethodManager imm = (InputMethodManager) mExternalLinkView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mExternalLinkView.getApplicationWindowToken(), 0);
    }

    /**
     * Displays the actions list dialog
     */

    private void displayActionListDialog(Context context) {
        // A new dialog instance is created per click and shown under its TAG in the activity's
        // fragment manager.
        ActionsListDialogFragment fragment = ActionsListDialogFragment.newInstance();
        fragment.show(((FragmentActivity)context).getSupportFragmentManager(), ActionsListDialogFragment.TAG);
    }

    /**
     * Same pattern as the actions dialog, but it opens the product list used for the sections
     * choice.
     */
    private void displaySectionsListDialog(Context context) {
        ProductListDialogFragment fragment = ProductListDialogFragment.newInstance();
        fragment.show(((FragmentActivity)context).getSupportFragmentManager(), ProductListDialogFragment.TAG);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<PushOptionActionContentView> holder, BaseUIParameters uiParams) {

    }

    @Override
    public BaseUIParameters getUIParameters(String cellSpec) {
        // No UI parameters are supplied for this cell.
        return null;
    }
}
