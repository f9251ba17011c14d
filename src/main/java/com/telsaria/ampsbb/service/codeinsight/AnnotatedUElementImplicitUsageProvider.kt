/*
 * Base for implicit-usage providers that work on UAST annotated elements. Each of the three final
 * PsiElement entry points converts the element to UAST, rejects anything that is not UAnnotated or
 * not an instance of a class from getSupportedElementClasses, then delegates to an overridable
 * UAST check. By default an element counts as used when it carries a listed annotation directly or
 * through one level of meta-annotation, while reads and writes default to false. All three entry
 * points return false when HProjectUtils.hasUltimateSubscription() is true.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.toUElement

abstract class AnnotatedUElementImplicitUsageProvider : ImplicitUsageProvider {

    open fun isAcceptableElement(uElement: UAnnotated): Boolean {
        val uElementClass = uElement.javaClass
        // isAssignableFrom lets language-specific implementation classes match, e.g. a concrete
        // Java or Kotlin method element matches UMethod.
        return getSupportedElementClasses().any { it.isAssignableFrom(uElementClass) }
    }

    open fun isImplicitRead(element: UAnnotated): Boolean {
        return false
    }

    open fun isImplicitWrite(element: UAnnotated): Boolean {
        return false
    }

    open fun isImplicitlyUsed(uElement: UAnnotated): Boolean {
        // The cheap direct check runs first; the resolve-based meta check runs only when it fails.
        return isAnnotatedWithImplicitUsageAnnotation(uElement)
                || isMetaAnnotatedWithImplicitUsageAnnotation(uElement)
    }

    abstract fun getSupportedElementClasses(): List<Class<out UAnnotated>>

    abstract fun getAnnotationFqnList(): Collection<String>

    /**
     * Final, so subclasses customise behaviour only through the UAnnotated overloads.
     */
    final override fun isImplicitUsage(element: PsiElement): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }

        val uElement = element.toUElement() ?: return false
        if (uElement !is UAnnotated) return false
        return isAcceptableElement(uElement) && isImplicitlyUsed(uElement)
    }

    final override fun isImplicitRead(element: PsiElement): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }
        val uElement = element.toUElement() ?: return false
        if (uElement !is UAnnotated) return false
        return isAcceptableElement(uElement) && isImplicitRead(uElement)
    }

    final override fun isImplicitWrite(element: PsiElement): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }
        val uElement = element.toUElement() ?: return false
        if (uElement !is UAnnotated) return false
        return isAcceptableElement(uElement) && isImplicitWrite(uElement)
    }

    private fun isAnnotatedWithImplicitUsageAnnotation(uElement: UAnnotated): Boolean {
        val implicitUsageAnnotationList = getAnnotationFqnList()
        // Matches qualified names exactly against the subclass's list.
        return uElement.uAnnotations.any {
            implicitUsageAnnotationList.contains(it.qualifiedName)
        }
    }

    private fun isMetaAnnotatedWithImplicitUsageAnnotation(uElement: UAnnotated): Boolean {
        // Resolves each annotation to its declaring annotation class and checks that class's own
        // annotations, one level only: @A annotated with a listed name counts, but @B annotated
        // with @A does not; the sequence stops at the first match.
        return uElement.uAnnotations
                .asSequence()
                .mapNotNull { it.resolve() }
                .mapNotNull { it.toUElement(UAnnotated::class.java) }
                .any { isAnnotatedWithImplicitUsageAnnotation(it) }
    }
}
