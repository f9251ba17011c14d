/*
 * Sets up a generated POST controller method that creates one domain entity through the
 * repository's `save`. When the CRUD context has a DTO wrapper, both the response and the
 * request-body parameter use it. Otherwise the parameter is named after the domain class and the
 * existing return type is kept.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass

class CreateModel(
        domainClass: PsiClass,
        private val methodPath: String?,
        crudContext: CrudControllerContext
) : CrudMethodModel(domainClass, crudContext) {

    /**
     * `save` takes `entity` of the domain type and returns the domain type.
     */
    override val repositoryMethodInfo = RepositoryMethodInfo("save", "entity" to domainFqn, domainFqn)

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.POST)

        val dtoTypeWrapper = crudContext.dtoTypeWrapper
        if (dtoTypeWrapper != null) {
            // Without a DTO wrapper, the return type already on the model is left as it is.
            methodModel.returnType.resultType = dtoTypeWrapper
        }

        // Only the first controller parameter becomes the request body; with none, no parameter is
        // changed.
        methodModel.controllerParams().firstOrNull()?.let { param ->
            if (dtoTypeWrapper != null) {
                param.resultName = "dto"
                param.resultType = dtoTypeWrapper
            } else {
                domainClass.name?.let {
                    // For example, class `Order` gives `order`; a null class name leaves
                    // `resultName` unchanged.
                    param.resultName = StringUtil.decapitalize(it)
                }
            }
            param.requestType = RequestParameterType.RequestBody
            param.validate = isNeedValidateParam(param)
        }
        // The name is chosen last so its uniqueness is checked against the final return type,
        // which is the DTO when one exists.
        methodModel.methodName = getUniqueMethodName("create", methodModel.returnType.resultType?.type)
    }
}
