/*
 * Lets the user type the push message, limited to 140 characters, with a live count of the
 * characters left. Every edit is copied into the activity-wide SendPushViewModel. Text already
 * held by the model is put back into the field when the view is built, so the message survives
 * moving between steps. onResume focuses the field and asks for the soft keyboard.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;

public class WritePushFragment extends Fragment {

    private static final String TAG = WritePushFragment.class.getSimpleName();

    // Maximum length of a push message
    private static final int CHAR_LIMIT = 140;

    // -----------------------------------------------------------------
    //  Variables
    // -----------------------------------------------------------------

    private View mViewContainer;
    private EditText mMessage;
    private TextView mCounter;
    private SendPushViewModel mSendPushViewModel;

    // -----------------------------------------------------------------
    //  Fragment Lifecycle
    // -----------------------------------------------------------------

    public static WritePushFragment newInstance() {
        return new WritePushFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance and returned again on later calls, keeping the typed
        // text and the listeners.
        if (mViewContainer == null) {
            mViewContainer = inflater.inflate(R.layout.mygb_write_notification_fragment, container, false);

            mCounter = mViewContainer.findViewById(R.id.tv_char_counter);
            // Starts at the full limit; the watcher replaces it as soon as the text changes.
            mCounter.setText(CHAR_LIMIT + "");

            mMessage = mViewContainer.findViewById(R.id.push_message_edit_text);
            // The filter drops input beyond CHAR_LIMIT, so the countdown never goes below zero.
            mMessage.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(CHAR_LIMIT) });
            mMessage.setHint(" " + getString(R.string.push_write_message_hint));

            mMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the characters left: with 25 characters typed it reads "115 ".
                    mCounter.setText((CHAR_LIMIT - s.length()) + " ");
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change is written to the model, including the one caused by restoring
                    // text below.
                    if (s != null)
                        mSendPushViewModel.setMessageLive(s.toString());
                }
            });

            // Runs after the watcher is attached, so restored text also updates the counter.
            // Setting it triggers afterTextChanged, which stores the same string back in the
            // model.
            if (mSendPushViewModel.getMessageLive().getValue() != null)
                mMessage.setText(mSendPushViewModel.getMessageLive().getValue());

            mMessage.requestFocus();
        }

        return mViewContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessage != null) {
            mMessage.requestFocus();
            // SHOW_IMPLICIT only requests the keyboard; the system may still leave it hidden.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mMessage, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
