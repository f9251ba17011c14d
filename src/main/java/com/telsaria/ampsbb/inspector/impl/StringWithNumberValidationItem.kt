/*
 * Base class for inspector items whose string value must be empty or a positive whole number. The
 * check runs as a validator registered in the constructor, which returns null when the value is
 * accepted and a localized message when it is not.
 */
package com.telsaria.ampsbb.inspector.impl

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.util.text.StringUtil

abstract class StringWithNumberValidationItem(
    model: SpringAnnotationHolderInspectorModel
) : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    init {
        // Accepts an empty value or a positive whole number
        addValidator {
            val value = it?.toString()
            if (value == null || StringUtil.isEmpty(value)) return@addValidator null
            try {
                // Zero and negatives fail here, for example "0" or "-3". Text that is not a Long,
                // such as "1.5", "abc" or a number beyond the Long range, throws and fails in the
                // catch below.
                if (value.toLong() > 0) null else getValidationMessage(value)
            } catch (e: NumberFormatException) {
                getValidationMessage(value)
            }
        }
    }

    /**
     * The message is filled with this item's name and the rejected text.
     */
    private fun getValidationMessage(value: String) = SpringBundle.message("incorrectValue.validationMessage", name, value)
}
