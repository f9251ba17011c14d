@file:JvmName("ListProjectEndpointsToolKt")

package com.telsaria.amplicode.mcp.spring.web

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

fun PsiType.canonicalTypeString(): String {
    if (this is PsiClassType) {
        // Unresolvable class types fall back to the IDE's canonical text.
        val typeResolve = resolveGenerics()

        val psiClass = typeResolve.element ?: return this.canonicalText

        val qualifiedName = psiClass.qualifiedName ?: return this.canonicalText

        // Type arguments are rendered recursively and joined without spaces, e.g.
        // java.util.Map<java.lang.String,java.util.List<java.lang.Long>>.
        val parameters = getParameters()
        if (parameters.isNotEmpty()) {
            val paramsText = parameters.joinToString(",") { it.canonicalTypeString() }
            return "$qualifiedName<$paramsText>"
        }

        return qualifiedName
    }

    return canonicalText
}
