/*
 * Builds the "get many by ids" endpoint: it delegates to findAllById with an Iterable of ids and
 * returns a List of the domain type. It configures the controller method as a GET whose first
 * parameter becomes a request parameter named ids, with its type adjusted where possible. The
 * method name is chosen last, after the result type has become a collection type.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

class GetManyModel(
    domainClass: PsiClass,
    idType: PsiType,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(domainClass, crudContext) {

    override val repositoryMethodInfo = RepositoryMethodInfo(
        name = "findAllById",
        args = "ids" to "java.lang.Iterable<${idType.canonicalText}>",
        returnType = "java.util.List<${domainFqn}>"
    )


    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.GET)
        // Requires that a result type is already set, or the !! throws.
        methodModel.returnType.resultType = createCollectionResultType(methodModel.returnType.resultType!!)

        // Only the first controller parameter is treated as the ids; with no parameters this step
        // is skipped.
        methodModel.controllerParams().firstOrNull()?.also { idsParam ->
            idsParam.requestType = RequestParameterType.RequestParam
            idsParam.resultType?.type?.let {
                // The parameter is retyped only when a list wrap type exists, the delegate is a
                // PsiClassDelegateMethod and a platform-specific type is returned. In every other
                // case the original type stays.
                it.replaceCollectionToListWrapType(project)?.also { newType ->
                    (methodModel.method as? PsiClassDelegateMethod)?.psiMethod
                        ?.let {delegateMethod ->
                            PlatformSpecificTypeProvider.getPlatformSpecificType(delegateMethod, newType)
                        }?.also { correctType ->
                            idsParam.resultType = OriginalPsiTypeWrapper(correctType)
                        }
                }
            }
            idsParam.setParamResultName("ids")
        }
        // Placed after the result type change so the uniqueness check uses the collection type.
        methodModel.methodName = getUniqueMethodName("getMany", methodModel.returnType.resultType?.type)
    }
}
