package com.obvizo.v2.core.users.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop customer's account as the commerce API answers it: {@code {"id", "email", "first_name",
 * "last_name", "phone", "default_address_id", "addresses": [...], "stripe": {...}}}.
 */
public class GBCustomer {

    private final String id;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String defaultAddressId;
    private final List<GBCustomerAddress> addresses = new ArrayList<>();
    private final GBCustomerStripeData stripeData;

    public GBCustomer(JSONObject json) {
        id = json.optString("id");
        email = json.optString("email");
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        phone = json.isNull("phone") ? null : json.optString("phone", null);
        defaultAddressId = json.isNull("default_address_id") ? null : json.optString("default_address_id", null);
        JSONArray array = json.optJSONArray("addresses");
        for (int i = 0; array != null && i < array.length(); i++) {
            addresses.add(new GBCustomerAddress(array.optJSONObject(i)));
        }
        stripeData = json.optJSONObject("stripe") != null ? new GBCustomerStripeData(json.optJSONObject("stripe")) : null;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public List<GBCustomerAddress> getAddresses() {
        return addresses;
    }

    public boolean hasAddress() {
        return !addresses.isEmpty();
    }

    /**
     * @return the saved address of that id, null if none
     */
    public GBCustomerAddress getAddress(String addressId) {
        for (GBCustomerAddress address : addresses) {
            if (address.getId() != null && address.getId().equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    /**
     * @return the default saved address, else the first one, null if none
     */
    public GBCustomerAddress getDefaultAddress() {
        GBCustomerAddress address = getAddress(defaultAddressId);
        return address != null ? address : addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * @return the cards saved with the payment service, null if none
     */
    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }
}
