/*
 * Base for model objects backed by a PSI element, held through a smart pointer so the model
 * survives reparsing. Reading psi takes a read action and throws IllegalStateException once the
 * pointer no longer resolves. Navigation calls are forwarded to that element when it is
 * Navigatable, and otherwise report false or do nothing.
 */
package com.telsaria.ampintellij.terraform.model.hcl

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.intellij.openapi.application.runReadAction
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

abstract class TFElementPsi<out T : PsiElement>(element: T) : AbstractCachingModel(), Navigatable {

    private val psiRef: SmartPsiElementPointer<T> = element.createSmartPointer()

    val psi get() = runReadAction { psiRef.element } ?: throw IllegalStateException()

    fun <V> readActionCached(id: String, computation: (T) -> V): V? {
        return readActionCached(psi, id, computation)
    }

    override fun canNavigate(): Boolean {
        return (psi as? Navigatable)?.canNavigate() ?: false
    }

    override fun canNavigateToSource(): Boolean {
        return (psi as? Navigatable)?.canNavigateToSource() ?: false
    }

    override fun navigate(requestFocus: Boolean) {
        (psi as? Navigatable)?.navigate(requestFocus)
    }

    companion object {
        fun <T : PsiElement, O : TFElementPsi<T>> of(psi: T, fn: (T) -> O): O {
            return runReadAction {
                // Caches the wrapper on the PSI element itself, so repeated calls for one element
                // return the same object until the navigation element dependency changes.
                CachedValuesManager.getManager(psi.project).getCachedValue(psi) {
                    CachedValueProvider.Result.create(fn(psi), psi.navigationElement)
                } as O
            }
        }

    }

}

inline fun <reified T : PsiElement> TFHclElement.psiElementOf(): T? {
    return (this as? TFElementPsi<*>)?.psi as? T
}

fun TFHclElement.psiElement(): PsiElement? {
    return (this as? TFElementPsi<*>)?.psi
}
