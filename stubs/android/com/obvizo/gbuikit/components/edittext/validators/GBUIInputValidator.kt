/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served): a rule that a
 * field's text must follow, with the message shown when it doesn't.
 */
package com.obvizo.gbuikit.components.edittext.validators

/**
 * A rule on a field's text.
 */
abstract class GBUIInputValidator {

    /** The message shown under a field whose text breaks the rule. */
    abstract val errorMessage: String

    abstract fun isInputValid(text: String): Boolean

    /** The message of the rule, as shown under a field. */
    val message: String
        get() = errorMessage
}
