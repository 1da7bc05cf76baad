package com.obvizo.v2.core.users.data;

import java.util.Locale;

/**
 * Writes a saved card as the customer recognises it.
 */
public class CreditCardFormatter {

    /**
     * @return e.g. "Visa •••• 4242 04/27"; "" for null
     */
    public static String getOneLineCardInfo(GBCustomerSource.Card card) {
        if (card == null) {
            return "";
        }
        return String.format(Locale.US, "%s •••• %s %02d/%02d", card.brand, card.last4, card.expMonth, card.expYear % 100);
    }
}
