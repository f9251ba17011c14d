/*
 * Adds an initializer expression that updates a DTO through a MapStruct mapper to controller
 * methods handling POST, PUT or PATCH. `delegate` keeps only selected methods that have exactly
 * two parameters, one of them an existing repository class. For each parameter typed as
 * `CrudUpdateDtoTypeWrapper`, it gets or creates a mapper class with an update method and
 * autowires the mapper into the target class. It then appends the generated expression to that
 * method's mutable model. All of this writes into the shared `MutableDelegateContext`.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.ExistingClassModel
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.expression.UpdateDtoExpressionService
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.CrudUpdateDtoTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.RepositoryTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass

/**
 * Используется для обновления экземпляра дто, если генерируем изменяющий метод (POST, PUT, PATCH) в контроллере.
 * CrudUpdateDtoTypeWrapper является сигналом для работы этого шага.
 * Для него идет настройка маппинга с помощью mapstruct и потом
 * конфигурируется выражение для инициализации параметра
 */
class CrudUpdateDtoStep(
        override val mutableContext: MutableDelegateContext
): DelegateStep {

    override fun delegate(): List<DelegateStep.Preview> {
        // In preview mode nothing is changed; in both modes the step returns no previews, and its
        // effect is only the context mutation.
        if (mutableContext.isPreview) return emptyList()
        mutableContext.selectedMethods
                .filterIsInstance(ControllerDelegationMethodModel::class.java)
                .filter { it.isMutationRequest() }
                .forEach {
                    val params = it.params
                    // Both conditions must hold, so a method with three parameters or without a
                    // recognised repository parameter is skipped entirely.
                    if (params.size == 2 && params.hasRepositoryTransformerAttribute()) {
                        params.forEach { p ->
                            val resultType = p.resultType
                            // Every matching parameter is processed, so if both parameters are
                            // update-DTO wrappers, two expressions are added to the same method.
                            if (resultType is CrudUpdateDtoTypeWrapper) {
                                mutableContext.addCrudUpdateDtoExpr(it, resultType)
                            }
                        }
                    }
                }
        return emptyList()
    }

    // The first repository-typed parameter decides the result
    private fun List<DelegationParamModel>.hasRepositoryTransformerAttribute(): Boolean {
        return this.filterIsInstance<ControllerDelegationParameterModel>()
            .any {
                val resultType = it.resultType
                if (resultType is RepositoryTypeWrapper) {
                    val originRepoClass = (resultType.mapperInfo as? ExistingClassModel)?.psiClass
                    // Because `any` is inline, this `return` exits
                    // `hasRepositoryTransformerAttribute` itself, skipping any later parameters.
                    return originRepoClass != null && RepositorySearch.isRepository(originRepoClass)
                } else false
            }
    }

    private fun ControllerDelegationMethodModel.isMutationRequest() =
            requestMethods.any { it == RequestMethod.POST || it == RequestMethod.PUT || it == RequestMethod.PATCH }

    private fun MutableDelegateContext.addCrudUpdateDtoExpr(methodModel: DelegationMethodModel, typeWrapper: CrudUpdateDtoTypeWrapper) {
        // Methods without an entry in `methodModels` get no expression.
        val mutableMethodModel = methodModels[methodModel] ?: return
        (context.target?.element as? PsiDelegateClass)?.psiClass?.let { theClass ->
            if (!typeWrapper.autowireAndProcessMapStruct(this, theClass)) return@let
            // The expression is added only when both the service instance and the generator result
            // are non-null.
            UpdateDtoExpressionService.getInstance(theClass)?.generator(theClass, typeWrapper.mapStructDtoPsiWrapper)?.let {
                mutableMethodModel.parameterInitializedExpressions.add(it)
            }
        }
    }

    private fun CrudUpdateDtoTypeWrapper.autowireAndProcessMapStruct(mutableContext: MutableDelegateContext, theClass: PsiClass): Boolean {
        val project = theClass.project
        val mapperClass = MapperDelegateHelper.getInstance(project)
                .getOrCreateMapperClass(mutableContext.context.module, theClass, mapStructDtoPsiWrapper, false) ?: return false
        MapperDelegateHelper.getInstance(project).createUpdateMethodIfNeed(mapperClass, mapStructDtoPsiWrapper, false)
        // A null `mapperInfo` also differs from `Custom`, so in that case the mapper is still
        // autowired.
        if (mapStructDtoPsiWrapper.mapperInfo?.mappingType != DtoMappingType.Custom) {
            // For example, a mapper class named `UserMapper` is injected as field `userMapper`.
            val mapperFieldName = mapperClass.name!!.let { StringUtil.decapitalize(it) }
            theClass.autowireBean(mapperClass, mapperFieldName)
        }
        // The result is true once a mapper exists, whether or not it was autowired.
        return true
    }

    private fun PsiClass.autowireBean(injectedClass: PsiClass, fieldName: String) {
        // The nested `AutowireBeanStep` runs at once on the same context, and its returned
        // previews are discarded.
        val autowireStep = AutowireBeanStep(mutableContext, AutowireBeanModel(fieldName, injectedClass, this))
        autowireStep.delegate()
    }

}
