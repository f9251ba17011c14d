package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.openapi.util.text.StringUtil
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
     * Quotes the text and escapes an embedded quote or backslash, so the literal holds the value
     * as typed.
     */
    override fun wrapValue(value: String): List<String> {
        return listOf("\"${StringUtil.escapeStringCharacters(value)}\"")
    }
}
