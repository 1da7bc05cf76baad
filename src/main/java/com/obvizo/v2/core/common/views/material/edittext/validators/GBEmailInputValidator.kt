package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * This validation specializes the regex validation to an e-mail address: a name, an "@" and a
 * domain with a dot. An empty text will be validated successfully.
 */
class GBEmailInputValidator : GBUIRegexInputValidator("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+") {

    override val errorMessage: String
        get() = Languages.getShopInvalidEmailError()
}
