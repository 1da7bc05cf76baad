package com.obvizo.v2.commerce.core.checkout.data;

import android.util.Patterns;

/**
 * What a guest gives at checkout to be reached, or to get an account: an e-mail address and,
 * for an account, a password of at least {@link #PASSWORD_MIN_LENGTH} characters.
 */
public class CommerceCheckoutSignupData {

    public static final int PASSWORD_MIN_LENGTH = 8;

    private String email = "";
    private String password = "";
    private boolean updateToServer;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email != null ? email : "";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password != null ? password : "";
    }

    /**
     * @return true while the data holds changes to send to the order
     */
    public boolean getUpdateToServer() {
        return updateToServer;
    }

    public void setUpdateToServer(boolean updateToServer) {
        this.updateToServer = updateToServer;
    }

    public boolean isEmailValid() {
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean isPasswordValid() {
        return password.length() >= PASSWORD_MIN_LENGTH;
    }

    /**
     * @return true when both the e-mail and the password are valid, as an account asks
     */
    public boolean isValid() {
        return isEmailValid() && isPasswordValid();
    }
}
