/*
 * Finds the Spring @Value string for a field or parameter, returning null for any other owner. It
 * checks the element's own annotation, then a same-named parameter of a constructor in the
 * enclosing class, then a one-parameter setter.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampjpb.util.getDeclaredStringValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

fun PsiModifierListOwner.resolveValueAnnotatedValue(): PsiValueHolder? {
    val propertyName = when (this) {
        is PsiField -> this.name
        is PsiParameter -> this.name
        else -> return null
    }

    getAnnotation("org.springframework.beans.factory.annotation.Value")
        ?.getDeclaredStringValue("value")
        ?.let { return PsiValueHolder(this, it) }

    val parentClass = PsiTreeUtil.getParentOfType(this, PsiClass::class.java)
        ?: return null

    // Only constructors that are physical or whose text starts with "(" are searched; the first
    // with a parameter of the same name supplies it.
    val constructor = parentClass.constructors
        .filter { it.isPhysical || it.text.startsWith("(") }
        .mapNotNull { constructor -> constructor.parameterList.parameters.firstOrNull { it.name == propertyName } }
        .firstOrNull()

    @Suppress("UnstableApiUsage")
    return if (constructor != null) {
        constructor
            .getAnnotation("org.springframework.beans.factory.annotation.Value")
            ?.getDeclaredStringValue("value")
            ?.let { PsiValueHolder(constructor, it) }
    } else {
        // The setter name capitalizes the property, e.g. port gives setPort; the holder points at
        // this element, not at the setter parameter.
        parentClass.toUElementOfType<UClass>()?.methods
            ?.firstOrNull { it.name == "set${propertyName.capitalize()}" && it.uastParameters.size == 1 }
            ?.let { method ->
                method.uastParameters
                    .single()
                    .getAnnotation("org.springframework.beans.factory.annotation.Value")
                    ?.getDeclaredStringValue("value")
                    ?.let { PsiValueHolder(this, it) }
            }
    }
}
