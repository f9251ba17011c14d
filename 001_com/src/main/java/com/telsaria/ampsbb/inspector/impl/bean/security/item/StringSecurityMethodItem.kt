package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiType

/**
 * Security item whose value is written as a string literal argument.
 */
open class StringSecurityMethodItem(
    model: SecurityInspectorModel,
    name: String,
    methodName: String,
    defaultValue: String? = null
) : BaseSecurityMethodItem(
    model,
    name,
    methodName,
    arrayOf<PsiType>("java.lang.String".toPsiType(model.project!!)),
    defaultValue
) {
    /**
     * Quotes the raw text with no escaping, so an embedded quote or backslash lands in the source
     * as typed.
     */
    override fun wrapValue(value: String): List<String> {
        return listOf("\"$value\"")
    }
}
