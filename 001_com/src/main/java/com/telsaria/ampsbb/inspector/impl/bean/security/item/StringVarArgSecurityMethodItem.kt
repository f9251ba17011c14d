package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.varArgType
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiType

class StringVarArgSecurityMethodItem(
    model: SecurityInspectorModel,
    myName: String,
    methodPath: String,
    default: String? = null
) : BaseSecurityMethodItem(
    model,
    myName,
    methodPath,
    arrayOf<PsiType>(varArgType(toPsiType("java.lang.String", model.project))),
    default
) {
    /**
     * Comma-separated input becomes one quoted vararg per part, e.g. "a, b" gives "a" and "b";
     * empty parts stay as "".
     */
    override fun wrapValue(value: String): List<String> =
        value.split(",").map { "\"${it.trim()}\"" }

}
