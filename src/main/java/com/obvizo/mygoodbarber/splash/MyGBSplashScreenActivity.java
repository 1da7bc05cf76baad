package com.obvizo.mygoodbarber.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.NetworkUtils;
import com.obvizo.mygoodbarber.login.LoginActivity;
import com.obvizo.v2.core.common.utils.Utils;

/**
 * Launcher. With a saved account id and login hash it logs in again through
 * NetworkUtils.requestLogin, which opens the apps grid or the log-in screen; else it opens the
 * log-in screen, handing on the "link" extra. Declared noHistory, so the next screen replaces it.
 */
public class MyGBSplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView splash = new ImageView(this);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splash.setImageResource(R.drawable.splash2x);
        setContentView(splash);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        String accountId = prefs.getString("accountId", "");
        String hash = prefs.getString("hash", "");

        if (Utils.isStringValid(accountId) && Utils.isStringValid(hash)) {
            NetworkUtils.requestLogin(accountId, hash, this, false);
        }
        else {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle data = getIntent().getExtras();

            if (data != null) {
                intent.putExtra("link", data.getString("link"));
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
}
