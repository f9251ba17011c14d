/*
 * Runs one delegation: it picks the extension registered for the target element's class, asks it
 * for delegation steps and collects the previews those steps return.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class SmartDelegateGenerator(val project: Project) {
    companion object {
        fun getInstance(project: Project) = project.service<SmartDelegateGenerator>()
    }

    fun delegate(
        context: DelegationContext,
        methodModels: Collection<DelegationMethodModel>,
        preview: Boolean = false
    ): List<DelegateStep.Preview> {
        // Source only has to exist; a missing source or target gives an empty list rather than an
        // error.
        context.source ?: return emptyList()
        val target = context.target ?: return emptyList()

        val mutableDelegateContext = MutableDelegateContext(context, methodModels, preview)
        // The lookup matches the target element's exact runtime class, so a subclass without its
        // own provider gets no steps.
        val targetDelegateSteps = SmartDelegationExtension.provider(target.element.javaClass)
            ?.delegationSteps(mutableDelegateContext)
            ?: emptyList()
        return targetDelegateSteps
            .flatMap { it.delegate() }
    }
}
