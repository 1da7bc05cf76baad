package com.obvizo.v2.core.common.views.material.edittext.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the forms' text fields.
 */
public class InputValidatorsTest {

    @Test
    public void patternRulesLetAnEmptyTextPassAndCheckTheWholeText() {
        GBEmailInputValidator email = new GBEmailInputValidator();
        assertTrue(email.isInputValid(""));
        assertTrue(email.isInputValid("lea.martin@mail.example"));
        assertFalse(email.isInputValid("lea@mail"));
        assertFalse(email.isInputValid("lea martin@mail.example"));
        assertFalse(email.isInputValid("lea@mail.example and more"));

        GBWebsiteInputValidator website = new GBWebsiteInputValidator();
        assertTrue(website.isInputValid("www.bakery.example"));
        assertTrue(website.isInputValid("HTTPS://bakery.example/cakes"));
        assertFalse(website.isInputValid("bakery.example"));

        GBPhoneNumberInputValidator phone = new GBPhoneNumberInputValidator();
        assertTrue(phone.isInputValid(""));
        assertTrue(phone.isInputValid("+33 (0)6 12-34.56"));
        assertFalse(phone.isInputValid("123"));
        assertFalse(phone.isInputValid("06 12 ab 34"));
        assertFalse(phone.isInputValid("06+1234"));
    }

    @Test
    public void requiredRulesRefuseBlankTextsAndLengthRulesCountCharacters() {
        GBMandatoryFieldInputValidator mandatory = new GBMandatoryFieldInputValidator();
        assertFalse(mandatory.isInputValid(""));
        assertFalse(mandatory.isInputValid(" \n "));
        assertTrue(mandatory.isInputValid(" a "));

        GBMinimumLengthInputValidator minimum = new GBMinimumLengthInputValidator(3);
        assertTrue(minimum.isInputValid(""));
        assertFalse(minimum.isInputValid("ab"));
        assertTrue(minimum.isInputValid("abc"));
        assertTrue(new GBMinimumLengthInputValidator(-2).isInputValid("a"));
    }
}
