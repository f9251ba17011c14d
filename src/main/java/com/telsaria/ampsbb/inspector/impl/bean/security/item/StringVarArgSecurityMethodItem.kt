/*
 * Item for a String varargs security call: text typed as a comma list becomes one quoted argument
 * per entry.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.varArgType
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiType

class StringVarArgSecurityMethodItem(
    model: SecurityInspectorModel,
    name: String,
    methodName: String,
    defaultValue: String? = null
) : BaseSecurityMethodItem(
    model,
    name,
    methodName,
    arrayOf<PsiType>("java.lang.String".toPsiType(model.project!!).varArgType()),
    defaultValue
) {
    /**
     * Example: "a, b" becomes "a" and "b" after trimming; empty text gives one empty literal.
     */
    override fun wrapValue(value: String): List<String> =
        value.split(",").map { "\"${it.trim()}\"" }

}
