package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * This validator checks that a text holds more than spaces.
 */
open class GBNotEmptyInputValidator : GBUIInputValidator() {

    override val errorMessage: String
        get() = Languages.getShopErrorFieldRequired()

    override fun isInputValid(text: String): Boolean {
        return text.isNotBlank()
    }
}
