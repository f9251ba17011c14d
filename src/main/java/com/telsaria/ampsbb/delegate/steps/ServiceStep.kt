/*
 * Adds Spring's @Transactional annotation to the model of a transactional service method, and sets
 * readOnly to true for read-only ones; it returns no previews.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.delegate.service.ServiceDelegationMethodModel

class ServiceStep(
    override val mutableContext: MutableDelegateContext,
    val methodModel: ServiceDelegationMethodModel
) : DelegateStep {

    override fun delegate(): List<DelegateStep.Preview> {
        // Does nothing when the context holds no mutable model for this method.
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return emptyList()


        if (methodModel.isTransactional) {
            val annotation = AnnotationDescriptor("org.springframework.transaction.annotation.Transactional")

            // Otherwise readOnly is left unset, so the annotation's default applies.
            if (methodModel.isReadOnly) {
                annotation.params["readOnly"] = "true"
            }

            mutableMethodModel.modifiers.add(annotation)
        }

        return emptyList()
    }
}
