/*
 * Turns Java type text into Kotlin type text. void becomes kotlin.Unit, and primitives and classes
 * take their Kotlin names from the compiler's Java-to-Kotlin class map. Generic arguments are
 * converted recursively, and raw generic classes get star projections.
 */
package com.telsaria.ampsbb.kotlin

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.kotlin.builtins.jvm.JavaToKotlinClassMap
import org.jetbrains.kotlin.name.FqName

fun String.convertJavaTypeToKotlinTypeIfNeeded(project: Project): String {
    if (this == "void") {
        return "kotlin.Unit"
    }

    val psiFacade = JavaPsiFacade.getInstance(project)
    val elementFactory = psiFacade.elementFactory
    val javaType = elementFactory.createTypeElementFromText(this, null).type

    if (javaType is PsiPrimitiveType) {
        // Primitives map to the Kotlin type of their boxed class
        val boxedClass = PsiTypesUtil.boxIfPossible(this)

        if (boxedClass != null) {
            val kotlinType = javaFqnToKotlinFqn(boxedClass)

            if (kotlinType != null) {
                return kotlinType
            }
        }

        // Keeps the Java spelling when no boxed class or Kotlin mapping is found.
        return this
    } else if (javaType is PsiClassType) {
        val classFqn = Fqn.ofType(javaType).externalFullName
        // Classes without a mapping keep their Java name; for example, java.lang.String becomes
        // kotlin.String.
        val newType = javaFqnToKotlinFqn(classFqn) ?: classFqn

        // Explicit arguments are converted one by one. When there are none, the class is looked up
        // and given one * per declared type parameter, so a raw two-parameter class gets <*, *>. A
        // class that is not found, or has no parameters, gets no brackets.
        val parametersText = javaType.parameters
                .map { it.canonicalText.convertJavaTypeToKotlinTypeIfNeeded(project) }
                .run { takeIf { it.isNotEmpty() } ?: ClassFinder.findClass(project, classFqn)?.typeParameters?.map { "*" }?.takeIf { it.isNotEmpty() } }
                ?.joinToString(prefix = "<", postfix = ">")
                ?: ""

        return newType + parametersText
    } else {
        return this
    }
}

/**
 * Returns null when the class map has no Kotlin counterpart for the name.
 */
private fun javaFqnToKotlinFqn(fqn: String): String? {
    val id = JavaToKotlinClassMap.mapJavaToKotlin(FqName(fqn))

    return id?.asSingleFqName()?.toString()
}
