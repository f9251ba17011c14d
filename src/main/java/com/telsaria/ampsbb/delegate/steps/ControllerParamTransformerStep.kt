/*
 * Adjusts the mutable parameter models of one controller delegation method so that the generated
 * call converts controller-facing parameter types before delegating. `delegate` looks up the
 * mutable counterpart of `methodModel` and the target class in the shared
 * `MutableDelegateContext`, then passes every controller parameter to
 * `updateControllerParamModel`. That method edits the method's modifiers, the parameter's
 * transformer list and its declared type in place. No previews are produced; the only output is
 * these edits to the shared context.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.VariableExpressionMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.ExceptionDescriptor
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.UnboxPageableTypeWrapper
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement

/**
 * For MultipartFile parameters adds the IOException modifier and a file transformer;
 * for unboxed pageable parameters adds an unboxing transformer.
 */
class ControllerParamTransformerStep(
    override val mutableContext: MutableDelegateContext,
    val methodModel: ControllerDelegationMethodModel
) : DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        // The mutable model is keyed by the immutable method model, and without an entry there is
        // nothing to edit, so the step does nothing.
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return emptyList()
        val project = mutableContext.context.project
        // The target's `PsiClass` serves as the resolution context for type parsing and for
        // looking up the mapper service; any other target kind ends the step.
        val targetPsiClass = (mutableContext.context.target?.element as? PsiDelegateClass)?.psiClass ?: return emptyList()

        methodModel.controllerParams().forEach { param ->
            updateControllerParamModel(project, mutableMethodModel, param, targetPsiClass)
        }

        // Results are delivered only through the mutated context, so the preview list is always
        // empty.
        return emptyList()
    }

    private fun updateControllerParamModel(
        project: Project,
        mutableMethodModel: MutableDelegationMethodModel,
        controllerParam: ControllerDelegationParameterModel,
        context: PsiElement
    ) {
        // Parameters that have no mutable counterpart are left untouched.
        val mutableParamModel = mutableMethodModel.paramsModels[controllerParam] ?: return
        val resultType = controllerParam.resultType

        // Matching is on the canonical type text; a null result type gives null, no branch
        // matches, and only the pageable check below can still apply.
        when (resultType?.type?.canonicalText) {
            "org.springframework.web.multipart.MultipartFile" -> {
                // The generated method gets a declared `IOException`.
                mutableMethodModel.modifiers.add(ExceptionDescriptor("java.io.IOException"))
                // The type is parsed in the target class's context so that it resolves against
                // that class's classpath.
                val multipartFileType = JavaPsiFacade.getInstance(project).parserFacade.createTypeFromText("org.springframework.web.multipart.MultipartFile", context)
                // Builds a mapping from the file type to the parameter's original type, reading
                // the variable named `resultName`; a transformer is added only when the service
                // exists and returns an expression.
                MapperExpressionService.getInstance(context)?.generateMappingExpression(
                    mutableContext,
                    multipartFileType,
                    controllerParam.originalType.type,
                    ExpressionScope.CONTROLLER_FILE,
                    VariableExpressionMethod(controllerParam.resultName)
                )?.let { mutableParamModel.transformers.add(it) }
                // The type is replaced after the mapping is built, so the generated parameter is
                // declared as `MultipartFile` while the mapping still targets the original type.
                mutableParamModel.type = PsiTypeWrapper(multipartFileType)
            }
        }

        // This check is separate from the `when`, so it runs whatever that branch did.
        if (resultType is UnboxPageableTypeWrapper) {
            // Maps from the wrapped pageable type back to the parameter's original type.
            MapperExpressionService.getInstance(context)?.generateMappingExpression(
                mutableContext,
                resultType.type,
                controllerParam.originalType.type,
                ExpressionScope.UNBOX_PAGEABLE_ENTITY,
                VariableExpressionMethod(controllerParam.resultName, "50")
            )?.let { mutableParamModel.transformers.add(it) }
        }
    }
}
