/*
 * Configures the controller method model for a PUT update that is stored with the repository's
 * save. With a DTO wrapper, makeForDto sets the DTO as the result, turns the first parameter into
 * a path-variable id and adds a validated DTO request body. Without one, makeForEntity renames the
 * first parameter after the domain class and inserts an id path variable in front of it that
 * resolves the entity through an existsById check.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.crud.findOrCreateMethod
import com.telsaria.ampsbb.delegate.model.psi.CrudEntityIdTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.CrudUpdateDtoTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

internal class UpdateModel(
    domainClass: PsiClass,
    private val idType: PsiType,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(
    domainClass,
    crudContext
) {

    override val repositoryMethodInfo: RepositoryMethodInfo =
        RepositoryMethodInfo("save", "entity" to domainFqn, domainFqn)

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        // The name is computed before makeForDto replaces resultType, so it depends on the result
        // type the model held on entry.
        methodModel.methodName = getUniqueMethodName("update", methodModel.returnType.resultType?.type)
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.PUT)
        // If the path declares no variables, "id" is used as the path variable name.
        val idPathParamName = methodModel.pathParameterNames.firstOrNull() ?: "id"
        // makeForDto returns Unit, which is non-null, so makeForEntity runs only when
        // dtoTypeWrapper is null.
        crudContext.dtoTypeWrapper?.let { makeForDto(methodModel, it, idPathParamName) }
            ?: makeForEntity(methodModel, idType, idPathParamName)
    }

    private fun makeForDto(
        methodModel: ControllerDelegationMethodModel,
        dtoTypeWrapper: MappingPsiTypeWrapper,
        idPathParamName: String
    ) {
        methodModel.returnType.resultType = dtoTypeWrapper
        val firstParam = methodModel.controllerParams().firstOrNull()
        firstParam?.transformToId(domainClass, idType, idPathParamName)
        val parameter = firstParam?.resultName ?: ""
        methodModel.optionalIfNotPresentException = getEntityNotFoundExceptionModel(parameter)
        val dtoType = CrudUpdateDtoTypeWrapper(dtoTypeWrapper)
        val dto = ControllerDelegationParameterModel("dto", true, dtoType).apply {
            requestType = RequestParameterType.RequestBody
        }
        // The validation flag is computed from the finished parameter, so it must be set after the
        // parameter is built.
        dto.validate = isNeedValidateParam(dto)
        methodModel.params += dto
    }

    private fun makeForEntity(
        methodModel: ControllerDelegationMethodModel,
        idType: PsiType,
        idPathParamName: String
    ) {
        // The first parameter is renamed to the decapitalized class name, so for a class named
        // Owner it becomes "owner"; if the class has no name, "entity" is used.
        methodModel.controllerParams().firstOrNull()?.resultName =
            domainClass.name?.let { StringUtil.decapitalize(it) } ?: "entity"
        // The id is resolved to an entity with the repository's existsById, and the not-found
        // exception is named after the path variable.
        val entityType = CrudEntityIdTypeWrapper(
            idType, getExistsByIdMapper(idType),
            getEntityNotFoundExceptionModel(idPathParamName)
        )
        val id = ControllerDelegationParameterModel(idPathParamName, true, entityType).apply {
            setParamResultName(idPathParamName)
            requestType = RequestParameterType.PathVariable
        }
        // Inserting at index 0 puts the id path variable before the entity parameter.
        methodModel.params.add(0, id)
    }

    /**
     * Returns the repository's existsById(id): boolean method, creating it if it is not found,
     * with the id type written in its canonical form, for example java.lang.Long.
     */
    private fun getExistsByIdMapper(idType: PsiType): MapperMethodInfo {
        val repository = crudContext.repositoryClass
        val existsById = repository.findOrCreateMethod(
            RepositoryMethodInfo(
                "existsById", "id" to idType.canonicalText, "boolean"
            )
        )
        return MapperMethodInfo(repository, existsById)
    }
}
