/*
 * Fetches the account's login info and app list from a URL on a background thread, parses the XML,
 * and on the UI thread either opens the app grid or reports the failure. doInBackground records
 * the kind of failure in mConnectionError and mLoginError, and onPostExecute reads them to pick a
 * branch. When the caller is a LoginActivity, each failure is shown inline. Any other caller is
 * sent to LoginActivity with the mygb.CLEAN_UP flag, carrying over its link extra in every case
 * except a connection error.
 */
package com.obvizo.mygoodbarber.common.data.network;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginAndWebzines;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.LoginInfoAndWebzinesXmlParser;
import com.obvizo.mygoodbarber.common.exceptions.ApiException;
import com.obvizo.mygoodbarber.common.utils.NetworkUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.listapps.WebzineGridActivity;
import com.obvizo.mygoodbarber.listapps.logout.data.LogoutEventListener;
import com.obvizo.mygoodbarber.login.LoginActivity;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadLoginInfoAndWebzinesTask extends AsyncTask<String, Void, LoginAndWebzines> {

    /**
     * The launching Activity, used for intents and strings, and for inline error display when it
     * is a LoginActivity.
     */
    private Activity mCaller;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs the latter after the former
     * finishes, so these flags need no extra synchronization.
     */
    private boolean mLoginError = false;
    private boolean mConnectionError = false;

    public DownloadLoginInfoAndWebzinesTask(Activity caller) {
        super();
        mCaller = caller;
    }

    @Override
    protected LoginAndWebzines doInBackground(String... urls) {
        try
        {
            // Only the first URL is used; any further arguments are ignored.
            return loadXmlFromNetwork(urls[0]);
        }
        catch (IOException e)
        {
            // An IOException marks a connection problem. XML parse errors and ApiExceptions other
            // than NOT_FOUND set no flag, so they reach onPostExecute as a null result with both
            // flags false.
            mConnectionError = true;
            GBLog.e("DownloadXmlTask", "connection error");
        }
        catch (XmlPullParserException e)
        {
            GBLog.e("DownloadXmlTask", "xml parsing error" + e.toString());
        }
        catch (ApiException e) {
            // NOT_FOUND is treated as wrong credentials.
            switch (e.getStatus()) {
                case NOT_FOUND:
                    mLoginError = true;
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    private LoginAndWebzines loadXmlFromNetwork(String url_string) throws IOException, XmlPullParserException, ApiException
    {
        InputStream stream = null;

        try
        {
            // The stream is closed in finally whether parsing succeeds or throws, and exceptions
            // still propagate to doInBackground.
            stream = NetworkUtils.downloadUrl(url_string);
            GBLog.d(this.getClass().getName(), "stream not null");
            LoginInfoAndWebzinesXmlParser parser = new LoginInfoAndWebzinesXmlParser();
            return parser.parse(stream);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
    }

    @Override
    protected void onPostExecute(LoginAndWebzines result) {
        super.onPostExecute(result);
        // Read before branching because several redirect branches forward its link extra to
        // LoginActivity.
        Bundle extras = mCaller.getIntent().getExtras();

        // Branches are checked in this order: connection error, wrong credentials, null parse
        // result, missing webzine list, and only then success.
        if (!mConnectionError) {
            if (!mLoginError) {
                if(mCaller instanceof LoginActivity){
                    ((LoginActivity) mCaller).clearInfoErrorText();
                }

                // A null result here means parsing failed or the API returned a status other than
                // NOT_FOUND.
                if (result == null) {
                    executeErrorOnResult();
                    return;
                }
                else {
                    ArrayList<Webzine> webzines = result.getWebzines();
                    LoginInfo loginInfo = result.getLoginInfo();

                    // A parsed response without a webzine list is reported the same way as no
                    // response.
                    if (webzines == null) {
                        if (mCaller instanceof LoginActivity) {
                            ((LoginActivity) mCaller).showError(mCaller.getString(R.string.err_connection_no_response));
                            ((LoginActivity) mCaller).setLoginButtonClickable();
                        }
                        else {
                            Intent intent = new Intent(mCaller, LoginActivity.class);

                            if (extras != null) {
                                intent.putExtra("link", extras.getString("link"));
                            }
                            Toast.makeText(mCaller, mCaller.getString(R.string.err_connection_no_response), Toast.LENGTH_SHORT).show();

                            mCaller.startActivity(intent.putExtra("mygb.CLEAN_UP", true));
                        }
                        return;
                    }

                    // Start new activity
                    GBLog.d(this.getClass().getName(), "starting grid view");
                    Intent intent = new Intent(mCaller, WebzineGridActivity.class);
                    // Webzine is Parcelable, so the whole list travels in the intent under
                    // mygb.WEBZINES, next to the login info.
                    intent.putParcelableArrayListExtra("mygb.WEBZINES", webzines);
                    intent.putExtra("mygb.LOGIN_INFO", loginInfo);
                    // Login is signalled to LogoutEventListener before the grid activity starts.
                    LogoutEventListener.getInstance().login();
                    mCaller.startActivity(intent);

                    UiUtils.forwardTransition(mCaller);
                }
            }
            else {
                if (mCaller instanceof LoginActivity) {
                    ((LoginActivity) mCaller).showError(mCaller.getString(R.string.err_wrong_userpass));
                    ((LoginActivity) mCaller).setLoginButtonClickable();
                }
                else {
                    Intent intent = new Intent(mCaller, LoginActivity.class);

                    if (extras != null) {
                        intent.putExtra("link", extras.getString("link"));
                    }
                    mCaller.startActivity(intent.putExtra("mygb.CLEAN_UP", true));
                }
            }
        }
        else {
            if (mCaller instanceof LoginActivity) {
                ((LoginActivity) mCaller).showError(mCaller.getString(R.string.err_connection_no_response));
                ((LoginActivity) mCaller).setLoginButtonClickable();
            }
            else {
                // Unlike the other redirects to LoginActivity, this one does not forward the link
                // extra.
                mCaller.startActivity(new Intent(mCaller, LoginActivity.class).putExtra("mygb.CLEAN_UP", true));
            }
        }

        // Reached by the success, wrong-credentials and connection-error paths. The null-result
        // and missing-list paths return early, after re-enabling the button themselves.
        if (mCaller instanceof LoginActivity) {
            ((LoginActivity) mCaller).setLoginButtonClickable();
        }
    }

    /**
     * Handles a null parse result like a missing webzine list, but shows no toast, and reads the
     * caller's extras itself.
     */
    private void executeErrorOnResult() {
        if (mCaller instanceof LoginActivity) {
            ((LoginActivity) mCaller).showError(mCaller.getString(R.string.err_connection_no_response));
            ((LoginActivity) mCaller).setLoginButtonClickable();
        }
        else {
            Intent intent = new Intent(mCaller, LoginActivity.class);
            Bundle extras = mCaller.getIntent().getExtras();

            if (extras != null) {
                intent.putExtra("link", extras.getString("link"));
            }
            mCaller.startActivity(intent.putExtra("mygb.CLEAN_UP", true));

        }
    }
}
