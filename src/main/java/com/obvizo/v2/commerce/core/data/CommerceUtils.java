package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/**
 * Formatting helpers of the commerce module.
 */
public class CommerceUtils {

    /**
     * Writes a price with the shop's price format, its ¤ standing for the currency's symbol, e.g.
     * 1234.5 in "#,##0.00 ¤" and EUR gives "1,234.50 €", and in "¤#,##0.00" and USD "$1,234.50".
     * An unknown currency code is written as the code itself.
     */
    public static String getFormattedPrice(GBCommerceBaseInfos infos, double price) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        try {
            symbols.setCurrency(Currency.getInstance(infos.currency));
        } catch (IllegalArgumentException | NullPointerException e) {
            symbols.setCurrencySymbol(String.valueOf(infos.currency));
        }
        return new DecimalFormat(infos.price_format, symbols).format(price);
    }

    /**
     * Writes a price in the format of the current shop's commerce settings (see
     * {@link CommerceRepository#getCommerceInfos()}); with none loaded yet, with two decimals.
     */
    public static String getFormattedPrice(double price) {
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        return infos != null ? getFormattedPrice(infos, price) : String.format(Locale.US, "%.2f", price);
    }

    /* ---- Checkout ---- */

    /**
     * @return "Taxes incl." or "Taxes excl." as the shop's prices include them or not
     */
    public static String getTaxesModeString() {
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        return infos == null || infos.taxes_included ? com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutTaxesIncl()
                : com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutTaxesExcl();
    }

    /**
     * @return true when the shop's shipping costs bear taxes
     */
    public static boolean hasShippingTaxes() {
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        return infos != null && infos.shipping_taxes;
    }

    /* ---- Fast checkout ---- */

    /**
     * @return the ISO code of the country a new address starts in: the shop's, else the device's
     */
    public static String getDefaultCountryString() {
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        return infos != null && infos.commerce_address.country != null ? infos.commerce_address.country : Locale.getDefault().getCountry();
    }
}
