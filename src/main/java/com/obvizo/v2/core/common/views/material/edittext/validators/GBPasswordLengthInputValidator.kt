package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.v2.core.data.languages.Languages

/**
 * This validator checks that a password has at least a certain amount of characters. An empty
 * text will be validated successfully, the field's required check tells it is missing.
 *
 * @param length The minimum number of characters of a password to be valid.
 */
class GBPasswordLengthInputValidator(length: Int) : GBMinimumLengthInputValidator(length) {

    private val mLength = length

    override val errorMessage: String
        get() = Languages.getPasswordLengthError(mLength)
}
