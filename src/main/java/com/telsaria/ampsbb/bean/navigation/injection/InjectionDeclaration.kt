/*
 * Models an injection point, either a method or constructor parameter or a field, as one of two
 * PSI wrappers that each give a name, a type, display text, a navigation target and a @Lazy check.
 * Top-level helpers find the enclosing class and unwrap ObjectProvider types, and equality rests
 * on the wrapped element alone.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import com.intellij.psi.util.PsiFormatUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiTypesUtil

sealed class InjectionDeclaration {

    abstract val psiElement: PsiModifierListOwner
    abstract val type: PsiType

    abstract fun name(): String

    abstract fun presentableText(): String

    abstract fun navigationElement(): PsiElement

    abstract fun isLazyInit(): Boolean

    override fun toString(): String =
        buildString {
            append(name())
            append(": ")
            append(type.canonicalText)
            append(" in class ")
            // With no enclosing class, or one without a qualified name, the text ends in "in class
            // null"; otherwise it reads like "repo: a.Repo in class a.Service".
            val pc = containingClass()
            append(pc?.qualifiedName)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check means a Parameter and a Field never compare equal, even around the same
        // element; hashCode uses the same element so the two stay consistent.
        if (javaClass != other?.javaClass) return false

        other as InjectionDeclaration

        return psiElement == other.psiElement
    }

    override fun hashCode(): Int {
        return psiElement.hashCode()
    }

    class Parameter(override val psiElement: PsiParameter) : InjectionDeclaration() {

        override fun name(): String = psiElement.name

        override val type: PsiType
            get() = psiElement.type

        override fun presentableText(): String = psiElement.presentableText()

        /**
         * Prefers the identifier so navigation lands on the name, and falls back to the element's
         * own navigation element when there is none.
         */
        override fun navigationElement(): PsiElement =
            psiElement.identifyingElement ?: psiElement.navigationElement

        override fun isLazyInit(): Boolean =
            psiElement.hasAnnotation("org.springframework.context.annotation.Lazy")
                || (psiElement.declarationScope as? PsiMethod)
                    ?.hasAnnotation("org.springframework.context.annotation.Lazy") == true
    }

    class Field(override val psiElement: PsiField) : InjectionDeclaration() {

        override fun name(): String = psiElement.name

        override fun presentableText(): String = psiElement.presentableText()

        override val type: PsiType
            get() = psiElement.type

        override fun navigationElement(): PsiElement =
            psiElement.identifyingElement ?: psiElement.navigationElement

        override fun isLazyInit(): Boolean =
            psiElement.hasAnnotation("org.springframework.context.annotation.Lazy")
    }
}

fun InjectionDeclaration.containingClass(): PsiClass? =
    PsiTreeUtil.getParentOfType(psiElement, PsiClass::class.java, false)

// Formats the variable and puts a space after every colon
internal fun PsiVariable.presentableText() = PsiFormatUtil
    .formatVariable(this, 7, PsiSubstitutor.EMPTY)
    .split(":").joinToString(": ")

/**
 * The injected type, with ObjectProvider<T> unwrapped to T; null when a provider has no type
 * argument.
 */
fun InjectionDeclaration.unwrapInjectedClassType(): PsiType? {
    val injected = type
    if (!PsiTypesUtil.classNameEquals(injected, "org.springframework.beans.factory.ObjectProvider")) return injected
    return (injected as? PsiClassType)?.parameters?.firstOrNull()
}
