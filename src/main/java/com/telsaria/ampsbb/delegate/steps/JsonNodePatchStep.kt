/*
 * Adds JSON-patch handling to selected controller endpoints, but only when the context is not in
 * preview mode. An endpoint qualifies when it is mapped to POST, PUT or PATCH, has exactly two
 * parameters, and passes the repository check. Each parameter whose result type is a
 * `JsonNodePatchEntityTypeWrapper` is then processed in a fixed order. First an ObjectPatcher or
 * ObjectMapper bean is autowired into the target class. Next a MapStruct mapper is fetched or
 * created, given an update method and autowired. Finally a generated expression is appended to the
 * method's `parameterInitializedExpressions`. The step always returns an empty list, so its only
 * effects are changes to the context and the PSI.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.ExistingClassModel
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.expression.JsonNodePatchExpressionService
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.ExceptionDescriptor
import com.telsaria.ampsbb.delegate.model.psi.JsonNodePatchEntityTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.RepositoryTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass

// Find all POST/PUT/PATCH endpoints with a repository-backed parameter and add json patch functionality
class JsonNodePatchStep(
    override val mutableContext: MutableDelegateContext
) : DelegateStep {

    /**
     * Names of the injected field: `objectPatcher` when ObjectPatcher is found in libraries,
     * `objectMapper` when the code falls back to ObjectMapper.
     */
    companion object {
        const val OBJECT_MAPPER_FIELD_NAME = "objectMapper"
        const val OBJECT_PATCHER_FIELD_NAME = "objectPatcher"
    }

    override fun delegate(): List<DelegateStep.Preview> {
        // In preview mode nothing is changed, so previews never show these JSON-patch additions.
        if (mutableContext.isPreview) {
            return emptyList()
        }

        mutableContext.selectedMethods.forEach { method ->
            if (method is ControllerDelegationMethodModel && isMutationRequest(method)) {
                val methodParams = method.params
                // The `return@forEach` skips only this method and moves on to the next selected
                // one.
                if (methodParams.size != 2 || !hasRepositoryTransformerAttribute(methodParams)) {
                    return@forEach
                }
                // Every parameter is checked, so each one with the wrapper type triggers its own
                // `addJsonNodeExpr` call, including the autowiring.
                methodParams.forEach {
                    val resultType = it.resultType
                    if (resultType is JsonNodePatchEntityTypeWrapper) {
                        addJsonNodeExpr(mutableContext, method, resultType)
                    }
                }
            }
        }

        return emptyList()
    }

    // The first repository-typed parameter decides the result
    private fun hasRepositoryTransformerAttribute(
        methodParams: List<DelegationParamModel>
    ): Boolean {
        // Parameters that are not `ControllerDelegationParameterModel` are dropped before the
        // scan. The `return` inside the lambda is a non-local return from this function, so it
        // ends the scan at once.
        return methodParams.filterIsInstance<ControllerDelegationParameterModel>().any {
            val resultType = it.resultType
            if (resultType is RepositoryTypeWrapper) {
                // A repository class is found only when `mapperInfo` is an `ExistingClassModel`
                // with a `psiClass`; any other case yields false.
                val repositoryClass = (resultType.mapperInfo as? ExistingClassModel)?.psiClass
                return repositoryClass != null && RepositorySearch.isRepository(repositoryClass)
            }
            false
        }
    }

    /**
     * One matching request method is enough; for example, a method mapped to both GET and POST
     * qualifies.
     */
    private fun isMutationRequest(controllerMethod: ControllerDelegationMethodModel): Boolean =
        controllerMethod.requestMethods.any {
            it == RequestMethod.POST || it == RequestMethod.PUT || it == RequestMethod.PATCH
        }

    private fun addJsonNodeExpr(
        mutableContext: MutableDelegateContext,
        methodModel: DelegationMethodModel,
        jsonNodeTypeWrapper: JsonNodePatchEntityTypeWrapper
    ) {
        // Stops silently when the method has no mutable model or the context target is not a
        // `PsiDelegateClass`.
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return
        val targetClass = (mutableContext.context.target?.element as? PsiDelegateClass ?: return).psiClass
        // The object mapper bean is handled first; if neither class is found, the MapStruct mapper
        // is never touched and no expression is added.
        if (!autowireObjectMapper(mutableMethodModel, mutableContext, targetClass)) return
        if (!autowireAndProcessMapStruct(
                jsonNodeTypeWrapper, mutableContext, targetClass
            )
        ) return

        // The expression is added only when the service exists and its generator returns a value;
        // the MapStruct wrapper passed here may be null.
        JsonNodePatchExpressionService.getInstance(targetClass)?.generator(
            targetClass, jsonNodeTypeWrapper.mapStructDtoPsiWrapper
        )?.let {
            mutableMethodModel.parameterInitializedExpressions.add(it)
        }
    }

    private fun autowireAndProcessMapStruct(
        jsonNodeTypeWrapper: JsonNodePatchEntityTypeWrapper,
        mutableContext: MutableDelegateContext,
        targetClass: PsiClass
    ): Boolean {
        // Having no MapStruct wrapper is not a failure: the caller continues and still adds the
        // expression.
        val mapperTypeWrapper = jsonNodeTypeWrapper.mapStructDtoPsiWrapper ?: return true
        val project = targetClass.project

        // If no mapper class can be found or created, the whole JSON-patch addition for this
        // parameter stops.
        val mapperClass = MapperDelegateHelper.getInstance(project).getOrCreateMapperClass(
            mutableContext.context.module, targetClass, mapperTypeWrapper, false
        ) ?: return false

        MapperDelegateHelper.getInstance(project).createUpdateMethodIfNeed(
            mapperClass, mapperTypeWrapper, false
        )

        // With the Custom mapping type no mapper bean is injected. Otherwise the field name is the
        // decapitalized class name, for example `PetMapper` becomes `petMapper`.
        if (mapperTypeWrapper.mapperInfo?.mappingType != DtoMappingType.Custom) {
            val fieldName = StringUtil.decapitalize(mapperClass.name!!)
            autowireBean(mutableContext, targetClass, mapperClass, fieldName)
        }
        return true
    }

    private fun autowireObjectMapper(
        mutableMethodModel: MutableDelegationMethodModel, mutableContext: MutableDelegateContext, targetClass: PsiClass
    ): Boolean {
        val project = targetClass.project
        // Prefer ObjectPatcher from libraries; otherwise fall back to ObjectMapper, which requires declaring IOException
        val scope = LibraryScopeCache.getInstance(project).librariesOnlyScope

        val facade = JavaPsiFacade.getInstance(project)
        val preferredAlternative = facade.findClass("io.amplicode.rautils.patch.ObjectPatcher", scope)
        var fieldName = OBJECT_PATCHER_FIELD_NAME
        // The field name changes to `objectMapper` only on this fallback path. The IOException
        // modifier is added only when ObjectMapper is actually found.
        val objectMapperClass = if (preferredAlternative == null) {
            fieldName = OBJECT_MAPPER_FIELD_NAME
            facade.findClass(SpringClasses.OBJECT_MAPPER.byOrDefault(project), scope)?.also {
                mutableMethodModel.modifiers.add(ExceptionDescriptor("java.io.IOException"))
            }
        } else preferredAlternative

        // Returning false here means no bean is autowired. The IOException modifier is also left
        // off, because it is added only when ObjectMapper is found.
        if (objectMapperClass == null) return false
        autowireBean(mutableContext, targetClass, objectMapperClass, fieldName)
        return true
    }

    private fun autowireBean(
        mutableContext: MutableDelegateContext,
        targetClass: PsiClass,
        injectedClass: PsiClass,
        fieldName: String
    ) {
        // Runs an `AutowireBeanStep` at once against the same context and discards its preview
        // list.
        AutowireBeanStep(
            mutableContext,
            AutowireBeanModel(fieldName, injectedClass, targetClass)
        ).delegate()
    }
}
