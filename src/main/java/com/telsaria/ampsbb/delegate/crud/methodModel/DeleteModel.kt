/*
 * Configures a single-entity delete endpoint whose repository call is delete taking the entity,
 * with repository type checking switched on. initMethodModel makes it a DELETE request with no
 * ResponseEntity and a nullable result, which is the DTO wrapper if there is one and otherwise the
 * domain type. It then picks a unique name starting from delete and turns the first controller
 * parameter into an id path variable that resolves to the entity through findById.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

internal class DeleteModel(
    domainClass: PsiClass,
    val idType: PsiType,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(domainClass= domainClass, crudContext = crudContext) {

    override val repositoryMethodInfo = RepositoryMethodInfo(
        name = "delete",
        args = "entity" to domainFqn,
        returnType = "void"
    )

    override val isCheckRepositoryTypes: Boolean = true

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        with(methodModel) {
            path = methodPath
            useResponseEntity = false
            requestMethods = mutableSetOf(RequestMethod.DELETE)
            returnType.resultType = crudContext.dtoTypeWrapper?.also { dtoType ->
                returnType.resultType = dtoType
            } ?: OriginalPsiTypeWrapper(domainClass.toPsiType())
            methodName = getUniqueMethodName("delete", returnType.resultType?.type)
            returnType.isNullable = true
            // Reuses the method's first path parameter name for the id, so the id parameter stays
            // consistent with the path; when the path has no parameters, id is used.
            val idPathParamName = pathParameterNames.firstOrNull() ?: "id"
            controllerParams().firstOrNull()?.also { param ->
                param.transformToId(domainClass, idType, idPathParamName)
            }
        }
    }
}
