// Stand-in for UAST's context functions: converting PSI elements to UAST and finding UAST parents of PSI.
@file:JvmName("UastContextKt")

package org.jetbrains.uast

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

fun PsiElement?.toUElement(): UElement? =
    this?.let { UastFacade.convertElementWithParent(it, arrayOf(UElement::class.java)) }

fun <T : UElement> PsiElement?.toUElement(cls: Class<out T>): T? {
    val converted = this?.let { UastFacade.convertElementWithParent(it, arrayOf(cls)) } ?: return null
    @Suppress("UNCHECKED_CAST")
    return if (cls.isInstance(converted)) converted as T else null
}

inline fun <reified T : UElement> PsiElement?.toUElementOfType(): T? = toUElement(T::class.java)

/** The UAST element of the given type for this PSI element (null when it converts to another type). */
@JvmName("toUElementOfReifiedType")
inline fun <reified T : UElement> PsiElement?.toUElement(): T? = toUElement(T::class.java)

/**
 * With no classes given this returns null in this stub, unlike UAST, which then converts the
 * element to any UElement.
 */
fun <T : UElement> PsiElement?.toUElementOfExpectedTypes(vararg classes: Class<out T>): T? {
    for (cls in classes) toUElement(cls)?.let { return it }
    return null
}

fun <T : UElement> PsiElement?.toUElementWithType(cls: Class<out T>): T? = toUElement(cls)

fun <T : UElement> PsiElement?.getUastParentOfType(parentClass: Class<out T>, strict: Boolean = false): T? {
    var psi: PsiElement? = if (strict) this?.parent else this
    while (psi != null && psi !is PsiFile) {
        psi.toUElement(parentClass)?.let { return it }
        psi = psi.parent
    }
    return null
}

inline fun <reified T : UElement> PsiElement?.getUastParentOfType(strict: Boolean = false): T? =
    getUastParentOfType(T::class.java, strict)
