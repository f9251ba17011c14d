/*
 * Holds the target method name and the named-parameter choice; fromMethod keeps the current name
 * and enables named parameters when any parameter already has Param.
 */
package com.telsaria.ampjpb.intention

import com.intellij.psi.PsiMethod

class JpqlQuerySettings(val methodName: String, val useNamedParameters: Boolean) {
    companion object {
        fun fromMethod(method: PsiMethod) = JpqlQuerySettings(
            method.name,
            method.parameterList.parameters.any { p ->
                p.hasAnnotation("org.springframework.data.repository.query.Param")
            }
        )
    }
}
