/*
 * Finds the type that a builder method configures, and reduces a type to its class name.
 */
package com.telsaria.ampsbb.model.spring.security

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType

fun PsiMethod.resolveCustomizerType(): PsiClassType? {
    // With no parameters, the return type is the answer; otherwise the first type argument of the
    // first parameter is used, so Foo<Bar> gives Bar.
    if (parameterList.isEmpty) return returnType as? PsiClassType

    val first = parameterList.getParameter(0)!!
    val typeRef = first.type as? PsiClassType ?: return null
    if (typeRef.parameters.isEmpty()) return null

    return typeRef.parameters[0] as? PsiClassType
}

/**
 * Drops any generic part, so a<b> gives a.
 */
fun PsiType.toClassFqn(): String? = (this as? PsiClassType)?.rawType()?.canonicalText?.substringBefore("<")
