/*
 * Configures a bulk delete endpoint that delegates to the repository's deleteAllById with an
 * Iterable of ids. initMethodModel makes it a DELETE request with no ResponseEntity and no result
 * type. It turns the first controller parameter into a request parameter named ids whose
 * Collection wrapper becomes List, then picks a method name starting from deleteMany that is
 * unique across the controller and the proxy service.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

internal class DeleteManyModel(
    domainClass: PsiClass,
    idType: PsiType,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(domainClass, crudContext) {

    override val repositoryMethodInfo = RepositoryMethodInfo(
        name = "deleteAllById",
        args = "ids" to "java.lang.Iterable<${idType.canonicalText}>",
        returnType = "void"
    )

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        with(methodModel) {
            path = methodPath
            useResponseEntity = false
            requestMethods = mutableSetOf(RequestMethod.DELETE)
            returnType.resultType = null
            // Only the first parameter is rewritten; when there are no parameters, this step does
            // nothing.
            controllerParams().firstOrNull()?.also { param ->
                param.requestType = RequestParameterType.RequestParam
                var newType = param.resultType?.type?.replaceCollectionToListWrapType(project)!!
                param.resultType = OriginalPsiTypeWrapper(newType)
                param.setParamResultName("ids")
            }
            // This runs after the result type is cleared, so the name lookup receives a null type.
            methodName = getUniqueMethodName("deleteMany", returnType.resultType?.type)
        }
    }
}
