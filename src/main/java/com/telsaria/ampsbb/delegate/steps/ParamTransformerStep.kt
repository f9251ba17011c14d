/*
 * Prepares the parameters of one delegated method by changing the mutable method model in place
 * rather than by returning previews. It looks up the context's copy of the given method model. For
 * each parameter it copies the result type onto the paired element and marks optional ordinary
 * parameters nullable with the project's preferred annotation. For example-unboxing types it also
 * attaches a mapping expression as a transformer.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampjpb.util.NullabilityUtils
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.VariableExpressionMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.model.psi.SpecificationFilterTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.UnboxExampleTypeWrapper
import com.telsaria.ampsbb.service.ControllerService
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project

class ParamTransformerStep(
        override val mutableContext: MutableDelegateContext,
        val methodModel: DelegationMethodModel
) : DelegateStep {

    override fun delegate(): List<DelegateStep.Preview> {
        val target = mutableContext.context.target?.element as? PsiDelegateClass ?: return emptyList()
        val targetPsiClass = target.psiClass ?: return emptyList()
        // This shadows the constructor property with the mutable copy keyed by it; if there is no
        // copy, nothing is changed.
        val methodModel = mutableContext.methodModels[methodModel] ?: return emptyList()

        val project = mutableContext.context.project
        methodModel.paramsModels.forEach { (paramModel, method) ->
            method.type = paramModel.resultType
            // optional params that are neither reserved endpoint params nor specification filters become nullable
            if ((paramModel as? PsiDelegationParameterModel)?.required != true &&
                    (method.type?.isReserved(project) != true && method.type !is SpecificationFilterTypeWrapper)) {
                method.modifiers.add(AnnotationDescriptor(NullabilityUtils.getPreferredNullableAnnotation(project, mutableContext.context.module)))
                paramModel.isNullable = true
            }

            // This tests the parameter's resultType, which is the same value just assigned to
            // method.type.
            if (paramModel.resultType is UnboxExampleTypeWrapper) {
                val mapperExpressionService = MapperExpressionService.getInstance(targetPsiClass)
                if (mapperExpressionService != null) {
                    // The result type is passed first and the original type second, with the
                    // UNBOX_EXAMPLE scope and the parameter's resultName as the variable. The !!
                    // on originalType assumes it is set for every unbox-example parameter.
                    val expression = mapperExpressionService.generateMappingExpression(mutableContext,
                            paramModel.resultType!!.type,
                            paramModel.originalType!!.type,
                            ExpressionScope.UNBOX_EXAMPLE,
                            VariableExpressionMethod(paramModel.resultName)
                    )
                    // When no expression can be generated, the parameter gets no transformer.
                    expression?.also { method.transformers.add(it) }
                }
            }
        }
        // All changes live in the context's models, so there is never a preview.
        return emptyList()
    }

    /**
     * True when the wrapped type inherits from any reserved endpoint parameter class; entries
     * whose classFqn is null never match.
     */
    fun TypeWrapper.isReserved(project: Project): Boolean {
        return ControllerService.getInstance(project)
                .reservedEndpointParams()
                .any {
                    type.isInheritorOf(
                            it.classFqn ?: return@any false
                    )
                }
    }

}
