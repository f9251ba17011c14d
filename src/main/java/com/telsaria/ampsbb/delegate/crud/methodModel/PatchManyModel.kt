/*
 * Configures the controller method model for a bulk PATCH endpoint that takes entity ids as a
 * request parameter and a JSON node as the request body, and stores the result through the
 * repository's saveAll. initMethodModel first sets the path, the PATCH verb and a result type
 * built from a boxed list of ids, and only then asks for a unique method name based on that type.
 * It then reshapes the first existing controller parameter into the "ids" lookup and appends the
 * patchNode body parameter.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.model.psi.EntityIdsTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil

internal class PatchManyModel(
    domainClass: PsiClass,
    private val idType: PsiType,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(
    domainClass,
    crudContext
) {
    /**
     * The argument type is an Iterable of the domain type, so parameterTypes becomes
     * ["java.lang.Iterable"] once the generic part is cut off.
     */
    override val repositoryMethodInfo = RepositoryMethodInfo(
        "saveAll",
        "entities" to "java.lang.Iterable<${domainFqn}>",
        "java.util.List<${domainFqn}>"
    )

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.PATCH)
        val controllerLanguage = crudContext.controllerClass.language
        // Boxing is needed because the id goes into a generic argument: a primitive long id gives
        // java.util.List<java.lang.Long>.
        val idsType = "java.util.List<${PsiTypesUtil.boxIfPossible(idType.canonicalText)}>".toPsiType(project)
        methodModel.returnType.resultType =
            EntityIdsTypeWrapper(idsType, domainClass.toPsiType(), idType)
        // This runs after resultType is assigned, because the unique name is chosen using that
        // type.
        methodModel.methodName = getUniqueMethodName("patchMany", methodModel.returnType.resultType?.type)

        // Only the first controller parameter is changed; if there is none, this block is skipped
        // and only patchNode is added.
        methodModel.controllerParams().firstOrNull()?.let { param ->
            param.setParamResultName("ids")
            param.required = true
            param.requestType = RequestParameterType.RequestParam
            // The lookup is done in the controller class's module, so a library on another
            // module's classpath does not count.
            val raStartAvailable = HProjectUtils.isClassAvailableInLibraries(
                project, crudContext.controllerClass.module(), "io.amplicode.rautils.patch.ObjectPatcher"
            )
            // Without a DTO and with ObjectPatcher on the classpath, the loaded entities are wrapped into a mutable list
            val wrapType = if (crudContext.dtoTypeWrapper == null && raStartAvailable) {
                // Java controllers get the diamond form "java.util.ArrayList<>" typed as
                // java.util.List, and other languages get the Kotlin ArrayList and MutableList
                // names.
                if (controllerLanguage.id == JavaLanguage.INSTANCE.id) {
                    MapperMethodInfo.ConstructorWrapType(
                        "java.util.ArrayList<>",
                        "java.util.List"
                    )
                } else {
                    MapperMethodInfo.ConstructorWrapType(
                        CommonClassFqn.ARRAY_LIST.kotlin, CommonClassFqn.MUTABLE_LIST.kotlin
                    )
                }
            } else {
                null
            }
            // A null wrapType leaves the loaded entities in the type the repository returns.
            param.resultType = createEntityIdsRepositoryTypeWrapper(domainClass, idType, wrapType)
        }

        // Added last, the body parameter comes after the ids parameter; its type depends on
        // whether a DTO wrapper exists.
        methodModel.params += ControllerDelegationParameterModel(
            "patchNode",
            true,
            createJsonNodeTypeWrapper(crudContext.dtoTypeWrapper)
        ).apply {
            requestType = RequestParameterType.RequestBody
        }
    }
}
