/*
 * Builds the parameter transformer and return type for a controller delegation method that takes a
 * window-page parameter. It changes the shared mutable method model in place and never returns
 * previews. It finds the first such parameter, attaches a Pageable-to-Window mapping expression to
 * it and makes the method return a Window of the parameter's entity type.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.WindowPageTypeWrapper

class WindowPageStep(
    override val mutableContext: MutableDelegateContext,
    val methodModel: ControllerDelegationMethodModel
) : DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        // In preview mode nothing is changed. This step only acts on the final, non-preview pass.
        if (mutableContext.isPreview) return emptyList()
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return emptyList()
        val project = mutableContext.context.project
        // Controller parameters that have no mutable model are dropped, and only the first
        // window-page parameter is used.
        val windowParam = methodModel.controllerParams()
            .mapNotNull { mutableMethodModel.paramsModels[it] }
            .firstOrNull { it.type is WindowPageTypeWrapper }
            ?: return emptyList()
        // The cast yields the typed wrapper whose entityType builds the return type below.
        val windowPageParam = windowParam.type as? WindowPageTypeWrapper ?: return emptyList()

        val psiClass = mutableContext.context.target?.element as? PsiDelegateClass ?: return emptyList()
        // If no mapper service exists for the target class, or it returns no expression, the
        // parameter gets no transformer, but the return type is still rewritten.
        MapperExpressionService.getInstance(psiClass.psiClass)?.generateMappingExpression(
            mutableContext,
            "org.springframework.data.domain.Pageable".toPsiType(project),
            "org.springframework.data.domain.Window".toPsiType(project),
            ExpressionScope.TYPE_MAPPING
        )?.let { windowParam.transformers.add(it) }

        // For example, an entity type with canonical text com.example.Owner gives
        // org.springframework.data.domain.Window<com.example.Owner>.
        val returnType = Fqn.ofFullName("org.springframework.data.domain.Window<${windowPageParam.entityType.canonicalText}>")
            .toPsiType(project)
        // If the type cannot be resolved in the project, the previous return type model is kept.
        if (returnType != null) {
            mutableMethodModel.returnTypeModel.type = OriginalPsiTypeWrapper(returnType)
        }
        return emptyList()
    }
}
