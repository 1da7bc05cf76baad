package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator

/**
 * This validation specializes the regex validation to a phone number: an optional "+", then at
 * least 4 digits, which spaces, dots, dashes and brackets may separate. An empty text will be
 * validated successfully.
 */
class GBPhoneNumberInputValidator : GBUIRegexInputValidator("\\+?[ .()-]*([0-9][ .()-]*){4,}") {

    override val errorMessage: String
        get() = ""
}
