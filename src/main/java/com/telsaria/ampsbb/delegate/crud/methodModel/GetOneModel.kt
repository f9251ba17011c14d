/*
 * Builds the "get one by id" endpoint: it delegates to findById, whose Optional result the
 * controller unwraps, and it throws a not-found exception model when the value is absent. The
 * result type becomes a DTO mapping wrapper when the context has a DTO wrapper, and the plain
 * domain type otherwise. The id parameter becomes a path variable named after the first path
 * parameter.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

class GetOneModel(
    domainClass: PsiClass,
    idType: PsiType,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(domainClass, crudContext) {

    override val repositoryMethodInfo = RepositoryMethodInfo(
        name = "findById",
        args = "id" to idType.canonicalText,
        returnType = "java.util.Optional<${domainFqn}>"
    )


    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.GET)
        // With unwrapValue on and Optional wrapping off, the controller returns the value itself;
        // the naming step below also reads this flag.
        methodModel.unwrapValue = true
        methodModel.wrapWithOptional = false

        val dtoTypeWrapper = crudContext.dtoTypeWrapper
        val methodResultPsiType = methodModel.returnType.resultType?.type

        if (methodResultPsiType != null) {
            if (dtoTypeWrapper != null) {
                // Passes the result type through PsiHelper.replaceGenericType with the DTO type,
                // then wraps it for mapping from the entity type to the DTO type using the
                // context's mapper info.
                methodModel.returnType.resultType = MappingPsiTypeWrapper.fromMapper(
                    PsiHelper.replaceGenericType(methodResultPsiType, project, dtoTypeWrapper.dtoType),
                    dtoTypeWrapper.entityType,
                    dtoTypeWrapper.dtoType,
                    dtoTypeWrapper.mapperInfo
                )
            } else {
                // Without a DTO, the result is the bare domain type rather than Optional. If there
                // was no result type at all, neither branch runs.
                methodModel.returnType.resultType = OriginalPsiTypeWrapper(domainClass.toPsiType())
            }
        }

        // Because unwrapValue was set above, the name is based on the unwrapped result type.
        methodModel.methodName = getUniqueMethodName(
            "getOne",
            (if (methodModel.unwrapValue) methodModel.returnType.resultType?.type?.let { it.unwrapType(project) }
            else methodModel.returnType.resultType?.type)
        )

        // For example, if the path declares ownerId, the id parameter is named ownerId; a path
        // with no parameters falls back to "id".
        val idPathParamName = methodModel.pathParameterNames.firstOrNull() ?: "id"
        methodModel.controllerParams().firstOrNull()?.also { idParam ->
            idParam.requestType = RequestParameterType.PathVariable
            idParam.setParamResultName(idPathParamName)
        }
        // The exception model uses the first parameter's result name, or the path name when there
        // are no controller parameters.
        val paramNameForException = methodModel.controllerParams().firstOrNull()?.resultName ?: idPathParamName
        methodModel.optionalIfNotPresentException = getEntityNotFoundExceptionModel(paramNameForException)
    }
}
