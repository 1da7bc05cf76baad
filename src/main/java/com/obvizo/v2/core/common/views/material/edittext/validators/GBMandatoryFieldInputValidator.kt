package com.obvizo.v2.core.common.views.material.edittext.validators

/**
 * This validator is the rule of a required field: its text must hold more than spaces.
 */
class GBMandatoryFieldInputValidator : GBNotEmptyInputValidator()
