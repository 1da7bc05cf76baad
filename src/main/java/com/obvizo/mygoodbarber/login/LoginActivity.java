/*
 * Login screen that either reuses a stored account id and hash or sends the typed id and password
 * through NetworkUtils.requestLogin. onCreate reads the stored values from shared preferences,
 * restores or prefills the form, and wires listeners that disable the button during a request and
 * discard the stored hash once the user edits the id or focuses the password field. showError,
 * showInfo, clearInfoErrorText and setLoginButtonClickable let other code update the single status
 * line and re-enable the button.
 */
package com.obvizo.mygoodbarber.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.NetworkUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;

public class LoginActivity extends Activity {

    private EditText mLoginID;
    private EditText mLoginPwd;
    private Button mLoginButton;
    private TextView mLoginError;
    private String mSavedId;
    private String mSavedHash;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mygb_login_activity);
        UiUtils.setStatusBarColorLogin(this);

        Intent intent = getIntent();
        // Clearing runs before the preferences are read below, so a clean-up launch shows an empty
        // form instead of the stored account.
        if (intent.getBooleanExtra("mygb.CLEAN_UP", false)) {
            clearLogin();
        }

        mSharedPreferences = getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        // Setup UI
        mLoginID = (EditText) findViewById(R.id.account_id);
        mLoginPwd = (EditText) findViewById(R.id.account_pwd);
        mLoginPwd.setTypeface(Typeface.DEFAULT);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginError = (TextView) findViewById(R.id.login_error);
        TextView loginSignup = (TextView) findViewById(R.id.login_signup);
        Linkify.addLinks(loginSignup, Linkify.WEB_URLS);
        loginSignup.setMovementMethod(LinkMovementMethod.getInstance());

        if (intent.getBooleanExtra("mygb.NO_CONNECTION", false)) {
            showError(getString(R.string.err_no_connection));
        }

        // Empty strings stand for no stored account; both must be non-empty to prefill.
        mSavedId = mSharedPreferences.getString("accountId", "");
        mSavedHash = mSharedPreferences.getString("hash", "");
        // Restored form text takes priority over the stored account, so recreating the activity
        // keeps what the user typed.
        if (savedInstanceState != null) {
            String accountId = savedInstanceState.getString("accountId");
            String accountPwd = savedInstanceState.getString("accountPwd");
            if (accountId != null) {
                mLoginID.setText(accountId);
            }
            if (accountPwd != null) {
                mLoginPwd.setText(accountPwd);
            }
        } else if (!mSavedId.isEmpty() && !mSavedHash.isEmpty()) {
            mLoginID.setText(mSavedId);
            // The password field gets placeholder text, not a password; it makes the field
            // non-empty so the empty check passes and the stored hash is used.
            mLoginPwd.setText(getText(R.string.obvizo));
        }

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeated requests; it is re-enabled on empty input, by the
                // focus listeners, or through setLoginButtonClickable.
                v.setClickable(false);
                mLoginError.setText("");
                String accountId = mLoginID.getText().toString().trim();
                String accountPwd = mLoginPwd.getText().toString().trim();
                if (accountId.equals("") || accountPwd.equals("")) {
                    showError(getString(R.string.err_empty_userpass));
                    v.setClickable(true);
                } else if (!mSavedHash.equals("")) {
                    NetworkUtils.requestLogin(mSavedId, mSavedHash, LoginActivity.this, false);
                } else {
                    showInfo(getString(R.string.info_logging));
                    NetworkUtils.requestLogin(accountId, accountPwd, LoginActivity.this, true);
                }
            }
        });

        // Clears mSavedId but leaves mSavedHash, which is cleared only by the id text watcher or
        // by focusing the password.
        mLoginID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //reset the saved id
                mSavedId = "";
                //User might want to log in again after wrong password;
                if (!mLoginButton.isClickable()) {
                    mLoginButton.setClickable(true);
                }
            }
        });

        mLoginID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLoginError.setText("");
                // Any edit of the id drops the stored hash and clears the placeholder password, so
                // the next click uses typed credentials.
                if (!mSavedHash.isEmpty()) {
                    //if hash exists, reset to empty
                    mSavedHash = "";
                    mLoginPwd.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mLoginError.setText("");
                // Focusing the password clears the field and the hash, so the placeholder is never
                // sent as a password.
                if (hasFocus) {
                    TextView textView = (TextView) v;
                    textView.setText("");
                    //if hash exists, reset to empty
                    mSavedHash = "";
                }
                //User might want to log in again after wrong account name;
                if (!mLoginButton.isClickable()) {
                    mLoginButton.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen rather than calling super, so this activity is not finished
        // by the back key.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        UiUtils.backTransition(this);
    }

    public void showError(String text) {
        mLoginError.setTextColor(getResources().getColor(R.color.sand));
        mLoginError.setText(text);
    }

    public void showInfo(String text) {
        mLoginError.setTextColor(Color.BLACK);
        mLoginError.setText(text);
    }

    public void clearInfoErrorText() {
        mLoginError.setText("");
    }

    public void setLoginButtonClickable() {
        mLoginButton.setClickable(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("accountId", mLoginID.getText().toString().trim());
        // The password is saved in the bundle as typed text so onCreate can restore it.
        outState.putString("accountPwd", mLoginPwd.getText().toString().trim());
    }

    private void clearLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        // Also resets registrationIdSent to false alongside blanking the stored hash and id.
        sharedPreferences.edit().putString("hash", "").putString("accountId", "").putBoolean("registrationIdSent", false).apply();
    }
}
