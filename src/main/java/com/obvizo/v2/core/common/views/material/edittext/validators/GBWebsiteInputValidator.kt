package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator

/**
 * This validation specializes the regex validation to an URL/website validation.
 */
class GBWebsiteInputValidator : GBUIRegexInputValidator("(([hH][tT][tT][pP][sS]?):\\/\\/|[wW][wW][wW])[^ ,'\">\\]\\)<>?«»“”‘’\\n\\r]*[^\\. ,'\">\\]\\)«»“”‘’\\n\\r]*") {

    override val errorMessage: String
        get() = ""
}
