/*
 * Carries the module, the source and target element models, an anchor pointer and preselected
 * methods for one delegation; the project comes from the module.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

open class DelegationContext(
        val module: Module,
        var source: DelegateElementModel? = null,
        var target: DelegateElementModel? = null
) {
    val project: Project = module.project
    var anchor: SmartPsiElementPointer<PsiElement>? = null
    var preSelectedMethods: List<DelegateMethod> = emptyList()

    /**
     * Shallow copy: the new context shares the same source, target, anchor and method list
     * objects.
     */
    fun copy(): DelegationContext {
        val newContext = DelegationContext(module = module, source = source, target = target)
        newContext.anchor = anchor
        newContext.preSelectedMethods = preSelectedMethods
        return newContext
    }
}
