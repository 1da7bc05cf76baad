/*
 * Robolectric tests of logging in, each against a back-office server started before and stopped
 * after the test. AppDriver.logIn returns the screen the attempt ends on. AppDriver.launch returns
 * the screen the launcher opens. The tests read either the grid's intent extras or the log-in
 * screen's error text. A saved "hash" preference lets the launcher log in again without the form,
 * and a failed automatic log-in resets it.
 */
package com.obvizo.mygoodbarber.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.listapps.WebzineGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every failed attempt shows its reason in the login_error view.
     */
    private static String error(Activity login) {
        return ((TextView) login.findViewById(R.id.login_error)).getText().toString();
    }

    @Test
    public void logInOpensTheGridWithTheAccountsApps() {
        Activity screen = AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1");

        assertTrue(screen instanceof WebzineGridActivity);
        // The grid gets the account under "mygb.LOGIN_INFO" and its apps under "mygb.WEBZINES", in
        // the order the grid shows them.
        LoginInfo info = screen.getIntent().getParcelableExtra("mygb.LOGIN_INFO");
        assertEquals("Ana Diaz", info.getFullname());
        List<String> names = new ArrayList<>();
        for (Webzine webzine : screen.getIntent().<Webzine>getParcelableArrayListExtra("mygb.WEBZINES")) {
            names.add(webzine.getName());
        }
        assertEquals(List.of("Bakery & Co", "Garden Corner"), names);
        // describe gives the screen's shown text. It is passed as the assertion message so a
        // failure prints what appeared.
        String shown = AppDriver.describe(screen);
        assertTrue(shown, shown.contains("Bakery & Co") && shown.contains("Garden Corner"));
    }

    @Test
    public void launcherOpensTheLogInScreenWithoutASavedLogIn() {
        assertTrue(AppDriver.launch() instanceof LoginActivity);
    }

    @Test
    public void launcherLogsInAgainWithTheSavedHash() {
        // The first log-in stores what launch needs, so launch opens this account's grid without
        // the form.
        AppDriver.logIn("bruno.martin@store.example", "bruno-pass-2");

        Activity screen = AppDriver.launch();

        assertTrue(screen instanceof WebzineGridActivity);
        ArrayList<Webzine> webzines = screen.getIntent().getParcelableArrayListExtra("mygb.WEBZINES");
        assertEquals("Martin Outdoor", webzines.get(0).getName());
    }

    @Test
    public void failedLogInsShowTheirMessage() {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = AppDriver.logIn("ana.diaz@shop.example", "wrong");
        assertTrue(screen instanceof LoginActivity);
        assertEquals(context.getString(R.string.err_wrong_userpass), error(screen));

        // A password of a single space counts as empty, not as wrong.
        assertEquals(context.getString(R.string.err_empty_userpass), error(AppDriver.logIn("ana.diaz@shop.example", " ")));

        // With the server stopped, the attempt gets the no-response message.
        server.stop();
        assertEquals(context.getString(R.string.err_connection_no_response), error(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1")));

        // Clearing the active network gives a different message, err_no_connection, than a server
        // that does not answer.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.err_no_connection), error(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1")));
    }

    @Test
    public void aFailedAutoLogInReturnsToTheLogInScreenAndForgetsTheHash() {
        AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1");
        server.stop();

        Activity screen = AppDriver.launch();

        assertTrue(screen instanceof LoginActivity);
        // The hash is set to "" rather than removed; the null default would show if the key were
        // gone.
        assertEquals("", screen.getSharedPreferences(screen.getString(R.string.preferences), Context.MODE_PRIVATE).getString("hash", null));
    }
}
