// Stand-in for the IntelliJ Platform's Kotlin helpers over the PSI tree (parents, children, siblings, offsets).
@file:JvmName("PsiTreeUtilKt")

package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import kotlin.reflect.KClass

inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
    PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)

fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: KClass<out T>, withSelf: Boolean = false): T? {
    val start = if (withSelf) this else parent
    return start?.parents(true)?.firstOrNull { e -> classes.any { it.isInstance(e) } }?.let {
        @Suppress("UNCHECKED_CAST")
        it as T
    }
}

inline fun <reified T : PsiElement> PsiElement.parentsOfType(withSelf: Boolean = true): Sequence<T> =
    parents(withSelf).filterIsInstance<T>()

fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> =
    generateSequence(if (withSelf) this else parent) { if (it is PsiFile) null else it.parent }

inline fun <reified T : PsiElement> PsiElement.findParentOfType(strict: Boolean = true): T? =
    PsiTreeUtil.getParentOfType(this, T::class.java, strict)

inline fun <reified T : PsiElement> PsiElement.getParentOfType(strict: Boolean): T? =
    PsiTreeUtil.getParentOfType(this, T::class.java, strict)

inline fun <reified T : PsiElement> PsiElement.findTopmostParentOfType(withSelf: Boolean = false): T? =
    parents(withSelf).filterIsInstance<T>().lastOrNull()

fun PsiElement.findParentInFile(withSelf: Boolean = false, predicate: (PsiElement) -> Boolean): PsiElement? =
    parents(withSelf).takeWhile { it !is PsiFile }.firstOrNull(predicate)

fun PsiElement.findTopmostParentInFile(withSelf: Boolean = false, predicate: (PsiElement) -> Boolean): PsiElement? =
    parents(withSelf).takeWhile { it !is PsiFile }.lastOrNull(predicate)

inline fun <reified T : PsiElement> PsiElement.childrenOfType(): List<T> =
    PsiTreeUtil.getChildrenOfTypeAsList(this, T::class.java)

fun PsiElement.descendants(): Sequence<PsiElement> = sequence {
    val stack = ArrayDeque<PsiElement>()
    var child = firstChild
    while (child != null) {
        stack.addLast(child)
        child = child.nextSibling
    }
    while (stack.isNotEmpty()) {
        val element = stack.removeFirst()
        yield(element)
        var c = element.lastChild
        while (c != null) {
            stack.addFirst(c)
            c = c.prevSibling
        }
    }
}

fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> =
    generateSequence(if (withSelf) this else if (forward) nextSibling else prevSibling) {
        if (forward) it.nextSibling else it.prevSibling
    }

val PsiElement.elementType: IElementType?
    get() = node?.elementType

val PsiElement.startOffset: Int
    @JvmName("startOffsetOf") get() = textRange.startOffset

val PsiElement.endOffset: Int
    @JvmName("endOffsetOf") get() = textRange.endOffset

fun PsiElement.getStartOffset(): Int = textRange.startOffset

fun PsiElement.getEndOffset(): Int = textRange.endOffset
