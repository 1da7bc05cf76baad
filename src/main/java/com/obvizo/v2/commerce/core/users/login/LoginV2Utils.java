package com.obvizo.v2.commerce.core.users.login;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Helpers of the shop's log-in and sign-up texts.
 */
public class LoginV2Utils {

    /**
     * @return the terms text with each part between square brackets, e.g. "I accept the [terms
     * of sale]", underlined in bold as a link, without the brackets
     */
    public static CharSequence getSpannableTerms(String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String rest = text != null ? text : "";
        int open;
        while ((open = rest.indexOf('[')) >= 0 && rest.indexOf(']', open) > open) {
            int close = rest.indexOf(']', open);
            spannable.append(rest, 0, open);
            int start = spannable.length();
            spannable.append(rest, open + 1, close);
            spannable.setSpan(new UnderlineSpan(), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rest = rest.substring(close + 1);
        }
        return spannable.append(rest);
    }
}
