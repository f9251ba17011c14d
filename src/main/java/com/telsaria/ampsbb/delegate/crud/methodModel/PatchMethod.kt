/*
 * Configures the controller method model for a single-entity PATCH endpoint whose changes are
 * stored with the repository's save. initMethodModel turns the first controller parameter into an
 * id bound to the first path variable, appends a required JSON node request body, and attaches the
 * not-found exception named after that id parameter.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

internal class PatchMethod(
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
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.PATCH)
        // The result type is replaced only when a DTO wrapper exists; otherwise it stays as the
        // model had it.
        crudContext.dtoTypeWrapper?.let { methodModel.returnType.resultType = it }
        methodModel.methodName = getUniqueMethodName("patch", methodModel.returnType.resultType?.type)
        val firstParam = methodModel.controllerParams().firstOrNull()
        // This may be null when the path has no variables, and that null is passed on to
        // transformToId.
        val idPathParamName = methodModel.pathParameterNames.firstOrNull()
        firstParam?.transformToId(domainClass, idType, idPathParamName)

        methodModel.params += ControllerDelegationParameterModel(
            "patchNode",
            true,
            createJsonNodeTypeWrapper(crudContext.dtoTypeWrapper)
        ).apply {
            requestType = RequestParameterType.RequestBody
        }

        // With no first parameter, an empty name is passed to the not-found exception model.
        val parameter = firstParam?.resultName ?: ""
        methodModel.optionalIfNotPresentException = getEntityNotFoundExceptionModel(parameter)
    }
}
