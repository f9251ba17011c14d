/*
 * Adds ModelMapper support to the base mapping step, so that parameters or return values typed as
 * ModelMapperDtoPsiTypeWrapper are converted with a ModelMapper bean. Outside preview, delegate()
 * checks whether any selected method needs such a conversion. If one does, it makes sure the
 * module has the ModelMapper dependency and then injects a "modelMapper" field into the target
 * class. After that it hands control to BaseMappingStep. The base step calls back into
 * mapperMethodExpression, which builds a call on that same field and passes a class literal
 * written in the target's source language.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampjpb.util.waitUntilClassAvailable
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.psi.ModelMapperDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.util.DependencyUtils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiType

class ModelMapperMappersStep(
        mutableContext: MutableDelegateContext
) : BaseMappingStep(mutableContext) {

    companion object {
        /**
         * The injected field and the generated mapping expressions both use this name, so the two
         * must stay in step.
         */
        private const val MODEL_MAPPER_FIELD = "modelMapper"
    }

    override fun delegate(): List<DelegateStep.Preview> {
        // Without a PsiDelegateClass target, even the base mapping step is skipped.
        val target = mutableContext.context.target?.element as? PsiDelegateClass ?: return emptyList()
        val targetClass = target.psiClass
        val project = mutableContext.context.project

        // Preview runs only the base step, leaving the build files and the target class untouched.
        if (!mutableContext.isPreview) {

            // Only inject the ModelMapper field if some selected method needs a ModelMapper transformation
            val modelMapperRequired = mutableContext.selectedMethods
                    .any { m ->
                        val methodModel = mutableContext.methodModels[m]!!
                        // Both the declared type and paramModel.resultType are checked, and the
                        // return type counts too. The !! assumes every selected method has an
                        // entry in methodModels.
                        methodModel.paramsModels.values
                                .plus(methodModel.returnTypeModel)
                                .any { typeModel -> typeModel.type is ModelMapperDtoPsiTypeWrapper || typeModel.paramModel.resultType is ModelMapperDtoPsiTypeWrapper }
                    }
            if (modelMapperRequired) {
                val module = mutableContext.context.module
                addModelMapperDependencyIfRequired(module) {
                    val modelMapperPsiClass = ModelMapperUtil
                            .getModelMapperPsiClass(targetClass.project) ?: return@addModelMapperDependencyIfRequired
                    BeanInjector.getDefault(project)
                            .injectBean(
                                    targetClass,
                                    modelMapperPsiClass,
                                    MODEL_MAPPER_FIELD
                            )
                }
            }
        }

        // When the dependency had to be added, injection happens later in a callback, so the base
        // step may build expressions before the field exists.
        return super.delegate()
    }

    /**
     * Calls onComplete at once if the module already uses ModelMapper. Otherwise it calls it only
     * after the dependency is added and the class resolves. If no build system module is found, or
     * mutate() returns null, it returns without ever calling onComplete.
     */
    private fun addModelMapperDependencyIfRequired(module: Module, onComplete: () -> Unit) {
        if (!ModelMapperUtil.isModelMapperProject(module.project, module)) {
            val buildSystem = BuildSystemModuleProvider.getBuildSystemModule(module) ?: return
            val usefulBuildSystem = buildSystem.mutate() ?: return
            with(DependencyUtils.getInstance(usefulBuildSystem)) {
                withCommit = true
                // The refresh action is set before addModelMapperDependency() so that it is in
                // place when the dependency change triggers a refresh.
                onRefreshAction = {
                    // 1. after adding the modelMapper dependency, wait until the ModelMapper class becomes available
                    waitUntilClassAvailable(module, arrayOf("org.modelmapper.ModelMapper"))
                            .onProcessed {
                                // 2. then run the completion callback inside a write command
                                WriteCommandAction.runWriteCommandAction(module.project) {
                                    onComplete()
                                }
                            }
                }
                addModelMapperDependency()
            }
        } else {
            onComplete()
        }
    }

    override fun mapperMethodExpression(
            mutableContext: MutableDelegateContext,
            typeModel: MutableDelegationTypeModel,
            unwrapValue: Boolean,
            optionalIfNotPresentException: ExceptionModel?
    ): ExpressionMethod? {
        val paramModel = typeModel.paramModel
        val transformRequired = isModelMapperTransformRequired(paramModel)
        // Only result types wrapped as ModelMapperDtoPsiTypeWrapper get an expression; every other
        // type yields null.
        if (!transformRequired) return null
        val project = mutableContext.context.project
        val target = mutableContext.context.target?.element as? PsiDelegateClass ?: return null

        val originType = paramModel.originalType?.type ?: return null
        val resultType = (paramModel.resultType as? PsiTypeWrapper)?.type ?: return null
        val sourceClass = originType.unwrapType(project)
        val targetClass = resultType.unwrapType(project)

        // A parameter model uses the unwrapped original type for the class literal, and any other
        // model (such as a return value) uses the unwrapped result type.
        val targetClassNameFqn = targetMapperClassFqn(
                target,
                if (paramModel is DelegationParamModel) sourceClass else targetClass,
                mutableContext.isPreview
        ) ?: return null
        return ModelMapperExpressionMethod(MODEL_MAPPER_FIELD, targetClassNameFqn)
    }

    /**
     * Builds "Type.class" for Java targets and "Type::class.java" for Kotlin ones. getName
     * receives the negation of preview. For any other language the result is null, which makes
     * mapperMethodExpression return null.
     */
    private fun targetMapperClassFqn(target: PsiDelegateClass, targetTypeWrapper: PsiType, preview: Boolean): String? {
        return when (SourceLanguage.from(target.psiClass)) {
            SourceLanguage.JAVA -> "${Fqn.ofType(targetTypeWrapper).getName(!preview)}.class"
            SourceLanguage.KOTLIN -> "${Fqn.ofType(targetTypeWrapper).getName(!preview)}::class.java"
            else -> null
        }
    }

    private fun isModelMapperTransformRequired(paramModel: DelegationTypeModel): Boolean {
        val resultType = paramModel.resultType
        // Only resultType is checked here, unlike the broader check in delegate(), which also
        // looks at the declared type.
        return resultType is ModelMapperDtoPsiTypeWrapper
    }
}
