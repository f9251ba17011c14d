/*
 * Adds a repository existence check to controller methods that change data. `delegate` keeps only
 * controller methods with a POST, PUT or PATCH mapping, exactly two parameters, and whose first
 * `CrudEntityIdTypeWrapper` parameter refers to a repository class. `addTransformer` then builds a
 * repository call through `getRepositoryExpressionResult`. It wraps that call in a check-or-throw
 * expression carrying the wrapper's exception. The combined transformer is appended to the
 * matching mutable parameter model. Nothing happens in preview mode, and no previews are returned.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.CrudEntityIdTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.expression.InlineExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiTypes
import com.intellij.psi.PsiType

class CrudEntityIdStep(
    override val mutableContext: MutableDelegateContext,
): DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        // In preview mode no transformer is attached, so previews never show the repository check.
        if (mutableContext.isPreview) return emptyList()

        mutableContext.selectedMethods.forEach {
            if (it !is ControllerDelegationMethodModel)
                return@forEach

            if (!isMutationRequest(it))
                return@forEach

            val params = it.params

            // Only methods with exactly two parameters qualify, for example an id plus a request
            // body.
            if (params.size != 2 || !hasRepositoryTransformerAttribute(params))
                return@forEach

            params.forEach { param ->
                if (param.resultType is CrudEntityIdTypeWrapper) {
                    // `addTransformer` finds its target parameter in the mutable model by itself;
                    // `param` only decides whether the call is made.
                    addTransformer(mutableContext, it)
                }
            }
        }

        return emptyList()
    }

    // Decided by the first parameter whose result type is a CrudEntityIdTypeWrapper
    private fun hasRepositoryTransformerAttribute(params: List<DelegationParamModel>): Boolean {
        return params
            .filterIsInstance<ControllerDelegationParameterModel>()
            .any {
                val resultType = it.resultType
                when (resultType) {
                    is CrudEntityIdTypeWrapper -> {
                        val repositoryClass = resultType.mapperMethodInfo.psiClass

                        // This `return` leaves `hasRepositoryTransformerAttribute` itself, because
                        // `any` is inline, so later parameters are never examined.
                        return repositoryClass != null && RepositorySearch.isRepository(repositoryClass)
                    }

                    else -> false
                }
            }
    }

    private fun isMutationRequest(reqMethod: ControllerDelegationMethodModel): Boolean {
        return reqMethod.requestMethods
            .any {
                // A method qualifies if any one of its mapped request methods is a mutating one;
                // GET-only or DELETE-only methods are skipped.
                it == RequestMethod.POST || it == RequestMethod.PUT || it == RequestMethod.PATCH
            }
    }

    private fun addTransformer(mutableContext: MutableDelegateContext, methodModel: DelegationMethodModel) {
        // Any missing piece below (mutable model, class target, wrapped parameter, repository
        // expression) silently leaves the method unchanged.
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return
        val target = (mutableContext.context.target?.element as? PsiDelegateClass) ?: return
        val targetClass = target.psiClass
        // The search uses the mutable model's current parameter type, not the original
        // `resultType` checked in `delegate`.
        val mutableType =
            mutableMethodModel.paramsModels.values.firstOrNull {
                it.type is CrudEntityIdTypeWrapper
            } ?: return
        // The wrapper supplies three things below: the mapper method info, the id type and the
        // exception to throw.
        val type = (mutableType.type as CrudEntityIdTypeWrapper)

        val repositoryExpressionResult = getRepositoryExpressionResult(targetClass, type.mapperMethodInfo, type.type) ?: return
        // This anonymous method feeds the wrapper's exception into the IF_OR_EXCEPTION scope,
        // which throws it when the check fails.
        val expressionWithException = object : InlineExpressionMethod() {
            override val optionalIfNotPresentException: ExceptionModel get() {
                return type.exception
            }
        }

        // Builds the boolean check-or-throw expression from the id type to boolean.
        MapperExpressionService.getInstance(targetClass)?.generateMappingExpression(
            mutableContext,
            mutableType.type!!.type,
            PsiTypes.booleanType(),
            ExpressionScope.IF_OR_EXCEPTION,
            expressionWithException
        )?.let { result ->
            val checkRepositoryWithExceptionMappingExpression = VariableMappingExpressionResult(
                PsiTypes.booleanType(),
                "",
                { leftValue, _ -> leftValue },
                { leftValue, _, isPreview, _ ->
                    val repositoryCall = repositoryExpressionResult.expression(leftValue, isPreview)
                    // The expressions are chained: the parameter variable goes into the repository
                    // call, and that call's text becomes the input of the check. For a variable
                    // `id`, the check therefore wraps the repository call on `id`.
                    result.expression(repositoryCall, isPreview)
                },
                { leftValue, _, _ -> leftValue }
            )

            // Appended after any transformers already on this parameter.
            mutableType.transformers.add(checkRepositoryWithExceptionMappingExpression)
        }
    }

    private fun getRepositoryExpressionResult(
        targetClass: PsiClass,
        mapperInfo: MapperMethodInfo,
        type: PsiType
    ): MappingExpressionResult? {
        val project = targetClass.project
        // The helper is used only when the mapper info has no field name.
        val mapperDelegateHelper = MapperDelegateHelper.getInstance(project)
        // Without a resolved class there is no repository to call, so no transformer is built.
        val mapperClass = mapperInfo.psiClass ?: return null
        // An explicit field name wins; otherwise a field holding `mapperClass` is looked up on the
        // target class.
        val mapperFieldName = mapperInfo.fieldName
            ?: mapperDelegateHelper.findMapperFieldName(targetClass, mapperClass)
        // The target language is passed so the reference uses syntax that matches the target
        // class's source language.
        val mapperMethodExpression = MethodReferenceExpressionMethod(
            mapperFieldName,
            mapperInfo.psiMethod.name,
            targetLang = SourceLanguage.from(targetClass)
        )

        // No scope is passed here, so the service's default scope applies.
        return MapperExpressionService.getInstance(targetClass)?.generateMappingExpression(
            mutableContext,
            type,
            PsiTypes.booleanType(),
            mapperMethodExpression = mapperMethodExpression
        )
    }
}
