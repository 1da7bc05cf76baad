package com.obvizo.v2.core.users.data;

/**
 * Writes a customer's address as a postal address.
 */
public class AddressFormatter {

    /**
     * @return e.g. "Ana Diaz\n12 rue Haute\n69002 Lyon\nFrance", one line a part, empty parts
     * left out
     */
    public static CharSequence getFormattedAddress(GBCustomerAddress address) {
        StringBuilder text = new StringBuilder();
        line(text, join(address.getFirstName(), address.getLastName()));
        line(text, address.getCompany());
        line(text, address.getStreet());
        line(text, address.getExtra());
        line(text, join(address.getZipcode(), address.getCity()));
        line(text, address.getStateLabel() != null ? address.getStateLabel() : address.getState());
        line(text, address.getCountryLabel() != null ? address.getCountryLabel() : address.getCountry());
        return text.toString();
    }

    private static String join(String first, String second) {
        return ((first != null ? first : "") + " " + (second != null ? second : "")).trim();
    }

    private static void line(StringBuilder text, String part) {
        if (part != null && !part.trim().isEmpty()) {
            text.append(text.length() > 0 ? "\n" : "").append(part.trim());
        }
    }
}
