package com.obvizo.v2.core.users.data;

/**
 * The shop user logged in on the current app, if any: their token for the commerce API and their
 * account. {@link GBApiUserManager} keeps it, per app.
 */
public class GBAppUser {

    private String mToken;
    private GBCustomer mCustomer;

    /**
     * @return the user of the current app
     */
    public static GBAppUser instance() {
        return GBApiUserManager.instance().getAppUser();
    }

    void set(String token, GBCustomer customer) {
        mToken = token;
        mCustomer = customer;
    }

    /**
     * @return true when a user is logged in
     */
    public boolean isValid() {
        return mToken != null && mCustomer != null;
    }

    /**
     * @return the token the commerce API gave at log-in, null if none
     */
    public String getToken() {
        return mToken;
    }

    /**
     * @return the logged-in user's account, null if none
     */
    public GBCustomer getCustomer() {
        return mCustomer;
    }

    public String getUserId() {
        return mCustomer != null ? mCustomer.getId() : null;
    }

    public String getEmail() {
        return mCustomer != null ? mCustomer.getEmail() : null;
    }

    /**
     * @return first and last name, else the e-mail address
     */
    public String getDisplayName() {
        if (mCustomer == null) {
            return null;
        }
        String name = ((mCustomer.getFirstName() != null ? mCustomer.getFirstName() : "") + " " + (mCustomer.getLastName() != null ? mCustomer.getLastName() : "")).trim();
        return name.isEmpty() ? mCustomer.getEmail() : name;
    }
}
