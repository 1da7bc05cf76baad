/*
 * Holds a customer's postal address as the commerce API reads and writes it as JSON, plus a few
 * client-only fields. The JSON constructor reads every key through a helper that turns JSON null
 * or a missing key into Java null, and toJSONObject writes most keys back. The country and state
 * labels are read but never written, and the update flag and checkout form type have no JSON key
 * at all. That is why getCopyOf round-trips through JSON and then copies those four fields by
 * hand. Setters change the object in place without checks.
 */
package com.obvizo.v2.core.users.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of a shop customer, as the commerce API reads and writes it: {@code {"id",
 * "first_name", "last_name", "company", "vat_number", "street", "extra", "zipcode", "city",
 * "country" (ISO code), "state" (region code), "email", "is_shipping"}}.
 */
public class GBCustomerAddress {

    /**
     * The checkout form the address was typed in, which decides the fields it needs.
     */
    public enum CheckoutAddressType {
        CHECKOUT_ADDRESS_NORMAL, CHECKOUT_ADDRESS_FAST
    }

    private String id;
    private String firstName;
    private String lastName;
    private String company;
    private String vatNumber;
    private String street;
    private String extra;
    private String zipcode;
    private String city;
    private String country;
    private String countryLabel;
    private String state;
    private String stateLabel;
    private String email;
    private boolean isShipping;
    /**
     * Has no JSON key: only its setter and getCopyOf ever change it, so a freshly parsed address
     * starts false.
     */
    private boolean toUpdateOnServer;
    /**
     * No JSON key sets this, so both constructors leave it at NORMAL until the setter or getCopyOf
     * changes it.
     */
    private CheckoutAddressType checkoutAddressType = CheckoutAddressType.CHECKOUT_ADDRESS_NORMAL;

    public GBCustomerAddress() {
    }

    /**
     * json must not be null, since the first call on it would throw a NullPointerException.
     */
    public GBCustomerAddress(JSONObject json) {
        id = string(json, "id");
        firstName = string(json, "first_name");
        lastName = string(json, "last_name");
        company = string(json, "company");
        vatNumber = string(json, "vat_number");
        street = string(json, "street");
        extra = string(json, "extra");
        zipcode = string(json, "zipcode");
        city = string(json, "city");
        country = string(json, "country");
        countryLabel = string(json, "country_label");
        state = string(json, "state");
        stateLabel = string(json, "state_label");
        email = string(json, "email");
        // org.json gives false for a missing key or a value that is not a boolean or
        // "true"/"false" string.
        isShipping = json.optBoolean("is_shipping");
    }

    private static String string(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSON null, so either gives null rather
        // than the text "null". Any other value is turned into text, so {"id": 12} gives "12".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * @return a copy of the address, null for null
     */
    public static GBCustomerAddress getCopyOf(GBCustomerAddress address) {
        if (address == null) {
            return null;
        }
        GBCustomerAddress copy = new GBCustomerAddress(address.toJSONObject());
        copy.countryLabel = address.countryLabel;
        copy.stateLabel = address.stateLabel;
        copy.toUpdateOnServer = address.toUpdateOnServer;
        copy.checkoutAddressType = address.checkoutAddressType;
        return copy;
    }

    /**
     * @return the address as the API takes it
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key instead of storing JSON null. So
            // a null street leaves no "street" key, and reading it back gives null again. The
            // labels are left out on purpose of this mapping, so they never reach the API.
            json.put("id", id).put("first_name", firstName).put("last_name", lastName).put("company", company)
                    .put("vat_number", vatNumber).put("street", street).put("extra", extra).put("zipcode", zipcode)
                    .put("city", city).put("country", country).put("state", state).put("email", email).put("is_shipping", isShipping);
        } catch (JSONException e) {
            // only non-finite numbers are refused
        }
        // Builds a new object on each call, so changing the returned JSON does not touch this
        // address.
        return json;
    }

    /**
     * @return the id of a saved address, null for one only typed in a checkout
     */
    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * @return the address's second line
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    public void setCountryLabel(String countryLabel) {
        this.countryLabel = countryLabel;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public void setStateLabel(String stateLabel) {
        this.stateLabel = stateLabel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isShipping() {
        return isShipping;
    }

    public void setShipping(boolean shipping) {
        isShipping = shipping;
    }

    /**
     * @return true while the address holds changes to send to the order
     */
    public boolean getToUpdateOnServer() {
        return toUpdateOnServer;
    }

    public void setToUpdateOnServer(boolean toUpdateOnServer) {
        this.toUpdateOnServer = toUpdateOnServer;
    }

    public CheckoutAddressType getCheckoutAddressType() {
        return checkoutAddressType;
    }

    public void setCheckoutAddressType(CheckoutAddressType checkoutAddressType) {
        this.checkoutAddressType = checkoutAddressType;
    }
}
