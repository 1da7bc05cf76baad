package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBCustomerAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An order being checked out, as the commerce API answers it after each change: its lines, the
 * customer's details and addresses, the shipping and payment methods it may take, its totals and
 * whether it can be paid. E.g. {@code {"id": "…", "order_number": "1001", "email": "…", "items":
 * [...], "shipping_method": {"id": "7"}, "available_shipping_methods": [...],
 * "available_payment_methods": ["sandbox"], "subtotal": 13, "shipping_cost": 4.9, "discount": 0,
 * "total": 17.9, "pricing_details": {"tax_amount": 2.98, "shipping": {"tax_amount": 0.82}},
 * "ready_to_pay": false}}.
 */
public class GBOrder {

    /**
     * Taxes included in an order's totals.
     */
    public static class PricingDetails {
        /**
         * Taxes of the shipping cost.
         */
        public static class Shipping {
            public double tax_amount;
        }

        public double taxAmount;
        public double discount;
        public final Shipping shipping = new Shipping();

        PricingDetails(JSONObject json) {
            taxAmount = json.optDouble("tax_amount", 0);
            discount = json.optDouble("discount", 0);
            JSONObject shippingJson = json.optJSONObject("shipping");
            shipping.tax_amount = shippingJson != null ? shippingJson.optDouble("tax_amount", 0) : 0;
        }

        public double getTaxAmount() {
            return taxAmount;
        }
    }

    private final String id;
    private final String orderNumber;
    private final String email;
    private final String userId;
    private String phone;
    private String company;
    private String vatNumber;
    private String customerNote;
    private String firstName;
    private String lastName;
    private boolean toUpdateOnServer;
    private final GBCustomerAddress billingAddress;
    private final GBCustomerAddress shippingAddress;
    private final String shippingAddressId;
    private final String billingAddressId;
    private final GBOrderShippingMethod shippingMethod;
    private final GBShippingMethod.ShippingType shippingType;
    private final double subtotal;
    private final double shippingCost;
    private final double discount;
    private final double total;
    private final String promoCode;
    private final boolean readyToPay;
    private final boolean acceptTerms;
    public final PricingDetails pricingDetails;
    private final List<GBVariantOrder> items = new ArrayList<>();
    private final GBPaymentServicesInfo availablePaymentMethods;
    private final List<GBShippingMethod> availableShippingMethods = new ArrayList<>();
    private StatsManager.CheckoutPath statsCheckoutPath = StatsManager.CheckoutPath.REGULAR;
    private StatsManager.PaymentMethod statsPaymentMethod;

    public GBOrder(JSONObject json) {
        id = json.optString("id");
        orderNumber = string(json, "order_number");
        email = string(json, "email");
        userId = string(json, "user_id");
        phone = string(json, "phone");
        company = string(json, "company");
        vatNumber = string(json, "vat_number");
        customerNote = string(json, "customer_note");
        firstName = string(json, "first_name");
        lastName = string(json, "last_name");
        billingAddress = json.optJSONObject("billing_address") != null ? new GBCustomerAddress(json.optJSONObject("billing_address")) : null;
        shippingAddress = json.optJSONObject("shipping_address") != null ? new GBCustomerAddress(json.optJSONObject("shipping_address")) : null;
        shippingAddressId = string(json, "shipping_address_id");
        billingAddressId = string(json, "billing_address_id");
        shippingMethod = json.optJSONObject("shipping_method") != null ? new GBOrderShippingMethod(json.optJSONObject("shipping_method")) : null;
        subtotal = json.optDouble("subtotal", 0);
        shippingCost = json.optDouble("shipping_cost", 0);
        discount = json.optDouble("discount", 0);
        total = json.optDouble("total", 0);
        promoCode = string(json, "promo_code");
        readyToPay = json.optBoolean("ready_to_pay");
        acceptTerms = json.optBoolean("accept_terms");
        pricingDetails = new PricingDetails(json.optJSONObject("pricing_details") != null ? json.optJSONObject("pricing_details") : new JSONObject());
        JSONArray lines = json.optJSONArray("items");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            items.add(new GBVariantOrder(lines.optJSONObject(i)));
        }
        availablePaymentMethods = new GBPaymentServicesInfo(json.optJSONArray("available_payment_methods"));
        JSONArray methods = json.optJSONArray("available_shipping_methods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            availableShippingMethods.add(new GBShippingMethod(methods.optJSONObject(i)));
        }
        GBShippingMethod selected = getAvailableShippingMethod(getShippingMethodId());
        shippingType = selected != null ? selected.shippingType : GBShippingMethod.ShippingType.UNKNOWN;
    }

    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private GBShippingMethod getAvailableShippingMethod(String shippingMethodId) {
        for (GBShippingMethod method : availableShippingMethods) {
            if (method.id.equals(shippingMethodId)) {
                return method;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getEmail() {
        return email;
    }

    /**
     * @return the id of the shop user the order belongs to, null for a guest's order
     */
    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getCustomerNote() {
        return customerNote;
    }

    public void setCustomerNote(String customerNote) {
        this.customerNote = customerNote;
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

    /**
     * @return true while the order holds changes made here that the API hasn't answered yet
     */
    public boolean getToUpdateOnServer() {
        return toUpdateOnServer;
    }

    public void setToUpdateOnServer(boolean toUpdateOnServer) {
        this.toUpdateOnServer = toUpdateOnServer;
    }

    public GBCustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public GBCustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    /**
     * @return the id of the logged-in user's saved address the order ships to, null if none
     */
    public String getShippingAddressId() {
        return shippingAddressId;
    }

    public String getBillingAddressId() {
        return billingAddressId;
    }

    public GBOrderShippingMethod getShippingMethod() {
        return shippingMethod;
    }

    public String getShippingMethodId() {
        return shippingMethod != null ? shippingMethod.getId() : null;
    }

    /**
     * @return the type of the selected shipping method, UNKNOWN when none is selected
     */
    public GBShippingMethod.ShippingType getShippingType() {
        return shippingType;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    /**
     * @return the promo code the order takes, "" or null when none
     */
    public String getPromoCode() {
        return promoCode;
    }

    /**
     * @return true when the API has all it needs to take the payment
     */
    public boolean getReadyToPay() {
        return readyToPay;
    }

    public boolean getAcceptTerms() {
        return acceptTerms;
    }

    public PricingDetails getPricingDetails() {
        return pricingDetails;
    }

    public List<GBVariantOrder> getItems() {
        return items;
    }

    public GBPaymentServicesInfo getAvailablePaymentMethods() {
        return availablePaymentMethods;
    }

    public List<GBShippingMethod> getAvailableShippingMethods() {
        return availableShippingMethods;
    }

    public List<String> getListShippingMethodIDS() {
        List<String> ids = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            ids.add(method.id);
        }
        return ids;
    }

    public boolean hasShippingMethods() {
        return !availableShippingMethods.isEmpty();
    }

    public boolean hasShippingMethodSelected() {
        return getShippingMethodId() != null && !getShippingMethodId().isEmpty();
    }

    /**
     * @return true when a method is selected and the order still offers it
     */
    public boolean isSelectedShippingMethodValid() {
        return isShippingMethodValid(getShippingMethodId());
    }

    /**
     * @return true when the order offers the shipping method of that id
     */
    public boolean isShippingMethodValid(String shippingMethodId) {
        return shippingMethodId != null && getAvailableShippingMethod(shippingMethodId) != null;
    }

    /**
     * @return the delivery slots of the shipping method offered under that id, null if none is
     */
    public List<GBDeliverySlots> getDeliverySlotsForShippingMethod(String shippingMethodId) {
        GBShippingMethod method = getAvailableShippingMethod(shippingMethodId);
        return method != null ? method.deliverySlots : null;
    }

    public boolean hasPaymentMethods() {
        return !availablePaymentMethods.getServices().isEmpty();
    }

    /* ---- Stats of the order's payment ---- */

    /**
     * @return the totals of the order as the shop's stats track a purchase
     */
    public StatsManager.OrderStatsInfos getStatsOrder() {
        return new StatsManager.OrderStatsInfos(total, orderNumber, pricingDetails.taxAmount, shippingCost, promoCode);
    }

    public StatsManager.CheckoutPath getStatsCheckoutPath() {
        return statsCheckoutPath;
    }

    public StatsManager.PaymentMethod getStatsPaymentMethod() {
        return statsPaymentMethod;
    }

    /**
     * Records how the payment of the order was started, for the purchase's stats.
     */
    public void setStatsPaymentFlow(StatsManager.PaymentMethod paymentMethod, StatsManager.CheckoutPath checkoutPath) {
        statsPaymentMethod = paymentMethod;
        statsCheckoutPath = checkoutPath;
    }

    /* ---- Shipping types (fast checkout) ---- */

    /**
     * @return the types of the shipping methods the order offers, each once, in the order of the
     * methods, e.g. [PICKUP, TRANSPORT]
     */
    public List<GBShippingMethod.ShippingType> getListShippingTypes() {
        List<GBShippingMethod.ShippingType> types = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            if (!types.contains(method.shippingType)) {
                types.add(method.shippingType);
            }
        }
        return types;
    }

    /**
     * @return the names of {@link #getListShippingTypes()}, e.g. ["PICKUP", "TRANSPORT"]
     */
    public List<String> getAvailableShippingTypes() {
        List<String> names = new ArrayList<>();
        for (GBShippingMethod.ShippingType type : getListShippingTypes()) {
            names.add(type.name());
        }
        return names;
    }

    public boolean hasShippingTypes() {
        return !getListShippingTypes().isEmpty();
    }

    /**
     * @return the shipping methods of that type the order offers, null if none
     */
    public List<GBShippingMethod> getShippingMethodsWithShippingType(GBShippingMethod.ShippingType shippingType) {
        List<GBShippingMethod> methods = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            if (method.shippingType == shippingType) {
                methods.add(method);
            }
        }
        return methods.isEmpty() ? null : methods;
    }

    public boolean hasShippingMethodsWithShippingType(GBShippingMethod.ShippingType shippingType) {
        return getShippingMethodsWithShippingType(shippingType) != null;
    }
}
