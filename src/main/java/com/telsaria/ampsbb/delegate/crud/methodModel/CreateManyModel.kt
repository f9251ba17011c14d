/*
 * Sets up a generated POST controller method that creates a batch of domain entities through the
 * repository's `saveAll`. `initMethodModel` edits a `ControllerDelegationMethodModel` that already
 * exists. It turns the return type into a collection, gives the method a unique name and makes the
 * first controller parameter a request body. That body is a list of DTOs mapped to entities when
 * the CRUD context has a DTO wrapper, and a list of the domain type otherwise.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass

class CreateManyModel(
        domainClass: PsiClass,
        private val methodPath: String?,
        crudContext: CrudControllerContext
) : CrudMethodModel(domainClass, crudContext) {

    /**
     * The repository call is `saveAll`, taking `entities` as an `Iterable` of the domain type and
     * returning a `List` of it.
     */
    override val repositoryMethodInfo = RepositoryMethodInfo(
            "saveAll",
            "entities" to "java.lang.Iterable<$domainFqn>",
            "java.util.List<$domainFqn>"
    )

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        // The `!!` requires the return type to be set before this runs; the existing type is
        // wrapped in a collection.
        methodModel.returnType.resultType = createCollectionResultType(methodModel.returnType.resultType!!)
        // This runs after the return type becomes a collection, so the name is made unique against
        // the collection type.
        methodModel.methodName = getUniqueMethodName("createMany", methodModel.returnType.resultType?.type)
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.POST)

        // Only the first controller parameter is configured; with no parameters, nothing below
        // runs.
        methodModel.controllerParams().firstOrNull()?.let { param ->
            param.requestType = RequestParameterType.RequestBody
            val dtoTypeWrapper = crudContext.dtoTypeWrapper
            val listDtoResultParam = param.resultType!!.type.replaceCollectionToListWrapType(project)
            if (dtoTypeWrapper != null) {
                param.resultName = "dtos"
                val dtoType = dtoTypeWrapper.dtoType
                // The list's element type is replaced by the DTO type, and the result is wrapped
                // so it maps between DTO and entity with the context's mapper info.
                param.resultType = MappingPsiTypeWrapper.fromMapper(
                        with(PsiHelper) { listDtoResultParam.replaceGenericType(project, dtoType) },
                        dtoTypeWrapper.entityType,
                        dtoType,
                        dtoTypeWrapper.mapperInfo
                )
            } else {
                domainClass.name?.let {
                    // For example, class `Order` gives `orders`; a null class name leaves
                    // `resultName` unchanged.
                    param.resultName = StringUtil.pluralize(StringUtil.decapitalize(it))
                }
                param.resultType = PsiTypeWrapper(listDtoResultParam)
            }
            // This is set last so the validation check sees the parameter's final type.
            param.validate = isNeedValidateParam(param)
        }
    }
}
