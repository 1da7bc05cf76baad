/*
 * Holds one shared login flag: getInstance creates the instance when none is stored and returns
 * it, and login and logout set the flag true or false.
 */
package com.obvizo.mygoodbarber.listapps.logout.data;

public class LogoutEventListener {

    private static volatile LogoutEventListener instance;
    boolean loggedIn = false;

    private LogoutEventListener() {}

    public void logout() {
        loggedIn = false;
    }

    public void login() {
        loggedIn = true;
    }

    public static LogoutEventListener getInstance() {
        if (instance == null) {
            instance = new LogoutEventListener();
        }
        return instance;
    }

}
