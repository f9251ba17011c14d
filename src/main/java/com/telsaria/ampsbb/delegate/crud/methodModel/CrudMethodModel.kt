/*
 * Provides the shared helpers that CRUD method models use to fill a
 * ControllerDelegationMethodModel. They build result type wrappers that map collections to DTOs,
 * JSON patch wrappers, and repository wrappers that turn ids into entities through findById or
 * findAllById, looking up or creating those repository methods. Subclasses use project, module and
 * domainFqn, which are taken from the context and domain class at construction, and call these
 * helpers inside initMethodModel to set parameter names, unique method names, validation and
 * not-found exceptions. The not-found message is emitted as source text that matches the
 * controller's language and JDK level.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampintellij.util.versionAtLeast
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.ui.toolwindow.inspector.validator.ValidationLibrary
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findSuitableMethod
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationParameterModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.crud.findOrCreateMethod
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.JsonNodePatchEntityTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.RepositoryTypeWrapper
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil

/**
 * Base model of a CRUD controller method; subclasses fill the controller method model in [initMethodModel].
 */
abstract class CrudMethodModel(
    protected val domainClass: PsiClass,
    protected val crudContext: CrudControllerContext
) {

    protected val project = crudContext.module.project
    protected val module = crudContext.module
    /**
     * The `!!` makes construction throw if the domain class has no qualified name, as with an
     * anonymous or local class; every repository signature built below embeds this name.
     */
    protected val domainFqn: String = domainClass.qualifiedName!!

    /**
     * Defaults to false; a subclass overrides it with true to ask for its repository types to be
     * checked, as DeleteModel does.
     */
    open val isCheckRepositoryTypes: Boolean = false

    /**
     * Name, argument and return type of the repository method that the generated controller method
     * delegates to.
     */
    abstract val repositoryMethodInfo: RepositoryMethodInfo

    abstract fun initMethodModel(methodModel: ControllerDelegationMethodModel)

    /**
     * Keeps the given result type as a plain wrapper unless the context carries a DTO wrapper. In
     * that case PsiHelper.replaceGenericType puts the DTO type into the result's generic argument,
     * and the mapper info, entity type and DTO type are attached so the result can be mapped.
     */
    protected fun createCollectionResultType(resultTypeWrapper: TypeWrapper): PsiTypeWrapper {
        val methodResultPsiType = resultTypeWrapper.type
        val dtoTypeWrapper = crudContext.dtoTypeWrapper
        return if (dtoTypeWrapper != null) {
            val dtoType = dtoTypeWrapper.dtoType
            MappingPsiTypeWrapper.fromMapper(
                PsiHelper.replaceGenericType(methodResultPsiType, project, dtoType),
                dtoTypeWrapper.entityType,
                dtoType,
                dtoTypeWrapper.mapperInfo
            )
        } else
            PsiTypeWrapper(methodResultPsiType)
    }

    /**
     * Inside `with(PsiHelper)` a bare `this` would mean PsiHelper, so the labelled receiver is
     * needed to pass the PsiType itself to replaceWrapType with COLLECTION as the source wrapper
     * and LIST as the target.
     */
    protected fun PsiType.replaceCollectionToListWrapType(project: Project): PsiType {
        return with(PsiHelper) {
            this@replaceCollectionToListWrapType.replaceWrapType(project, CommonClassFqn.COLLECTION, CommonClassFqn.LIST)
        }
    }

    /**
     * With the null default, the patch wrapper is created without a DTO mapping.
     */
    protected fun createJsonNodeTypeWrapper(mapStructDtoPsiWrapper: MappingPsiTypeWrapper? = null): PsiTypeWrapper {
        return JsonNodePatchEntityTypeWrapper(project, mapStructDtoPsiWrapper)
    }

    /**
     * Builds a wrapper that takes a list of ids and resolves them through the repository's
     * findAllById, looked up or created with an Iterable parameter and a List-of-domain return.
     * The id type is boxed for the list parameter, so a primitive long id yields
     * java.util.List<java.lang.Long>. The given wrapTye is stored on the mapper info, and the
     * final flag is true, unlike the single-id variant.
     */
    protected fun createEntityIdsRepositoryTypeWrapper(
        domainClass: PsiClass,
        idType: PsiType,
        wrapTye: MapperMethodInfo.ConstructorWrapType?
    ): RepositoryTypeWrapper {

        val repositoryClass: PsiClass = crudContext.repositoryClass
        val findAllByIdMethod: PsiMethod = repositoryClass.findOrCreateMethod(
            RepositoryMethodInfo(
                "findAllById",
                args = "ids" to "java.lang.Iterable<${idType.canonicalText}>",
                returnType = "java.util.List<$domainFqn>"
            )
        )
        val findAllByIdMethodInfo = MapperMethodInfo(repositoryClass, findAllByIdMethod).also {
            it.wrapType = wrapTye
        }

        val idsType = "java.util.List<${PsiTypesUtil.boxIfPossible(idType.canonicalText)}>".toPsiType(project)
        return RepositoryTypeWrapper(idsType, findAllByIdMethod.returnType!!, idsType, findAllByIdMethodInfo, true)
    }

    /**
     * Single-id counterpart used by transformToId: it looks up or creates findById returning
     * Optional of the domain type, passes the id type unboxed, and sets the flag to false.
     */
    private fun createEntityIdRepositoryTypeWrapper(domainClass: PsiClass, idType: PsiType): RepositoryTypeWrapper {
        val repositoryClass: PsiClass = crudContext.repositoryClass
        val findByIdMethod: PsiMethod = repositoryClass.findOrCreateMethod(
            RepositoryMethodInfo("findById", "id" to idType.canonicalText, "java.util.Optional<$domainFqn>")
        )

        val findByIdMethodInfo = MapperMethodInfo(repositoryClass, findByIdMethod)
        return RepositoryTypeWrapper(idType, findByIdMethod.returnType!!, idType, findByIdMethodInfo, false)
    }

    /**
     * resultName is always set. alias is copied from it only when the application-wide
     * use_named_parameters flag is true, and getBoolean yields false when that key was never
     * stored.
     */
    protected fun ControllerDelegationParameterModel.setParamResultName(paramName: String) {
        this.resultName = paramName
        if (PropertiesComponent.getInstance().getBoolean("use_named_parameters"))
            this.alias = paramName
    }

    //Name unique within the controller; reuses a suitable proxy service method name if there is one
    protected fun getUniqueMethodName(methodName: String, type: PsiType?): String {
        val methodNameUniqueByController = crudContext.controllerClass.uniqueMethodName(methodName)

        // When there is no proxy service class, the controller-unique name is returned. Otherwise,
        // a proxy method that findSuitableMethod matches for that name and type takes priority. If
        // none matches, the name is made unique again within the proxy service class.
        crudContext.proxyServiceClass?.let { psc ->
            val suitableMethod = psc.findSuitableMethod(methodNameUniqueByController, null, type, true)

            suitableMethod?.let {
                return suitableMethod.name
            }

            return psc.uniqueMethodName(methodNameUniqueByController)

        } ?: return methodNameUniqueByController
    }

    /**
     * Returns true only when Hibernate or Jakarta validation is supported and the parameter's
     * unwrapped type resolves to a class with a field, inherited fields included, that carries an
     * annotation in a base package of any ValidationLibrary entry. A non-class type, an
     * unresolvable class or a class with no such annotation gives false.
     */
    protected fun isNeedValidateParam(param: ControllerDelegationParameterModel): Boolean {
        if (!HProjectUtils.isHibernateOrJakartaValidatorSupport(project, module))
            return false

        val psiType = param.resultType?.type?.unwrapType(project) as? PsiClassType ?: return false
        val psiClass = psiType.resolve() ?: return false

        psiClass.allFields.forEach { f ->
            val notNullOrSizeAnn = f.annotations.any { an ->
                an.qualifiedName?.let { name ->
                    ValidationLibrary.entries.asSequence().flatMap { it.basePackages }.any { name.startsWith(it) }
                } ?: false
            }
            // Returns at the first matching field, so the remaining fields are not scanned.
            if (notNullOrSizeAnn)
                return true
        }
        return false
    }

    /**
     * The arguments are source expressions, not values: the NOT_FOUND status constant and a
     * message expression that fits the controller's language.
     */
    protected fun getEntityNotFoundExceptionModel(paramName: String): ExceptionModel {
        return ExceptionModel(
            "org.springframework.web.server.ResponseStatusException",
            arrayOf(
                "org.springframework.http.HttpStatus.NOT_FOUND",
                getEntityNotFoundExceptionMessage(paramName)
            )
        )
    }

    /**
     * A Java controller on JDK 16 or later gets String.formatted, and an older Java controller
     * gets String.format. Any other language gets a string template, so paramName id gives "Entity
     * with id `$id` not found".
     */
    private fun getEntityNotFoundExceptionMessage(paramName: String): String {
        val controllerClass = crudContext.controllerClass
        return if (controllerClass.language.id == JavaLanguage.INSTANCE.id) {
            if (controllerClass.versionAtLeast(JavaSdkVersion.JDK_16))
                "\"Entity with id `%s` not found\".formatted($paramName)"
            else
                "String.format(\"Entity with id `%s` not found\", $paramName)"
        } else {
            "\"Entity with id `\$$paramName` not found\""
        }
    }

    /**
     * Makes the parameter a required path variable that resolves to the entity through findById,
     * with validation off; the result name falls back to id when idParamName is null.
     */
    protected fun ControllerDelegationParameterModel.transformToId(
        domainClass: PsiClass,
        idType: PsiType,
        idParamName: String? = null
    ) {
        this.required = true
        this.requestType = RequestParameterType.PathVariable
        this.resultType = createEntityIdRepositoryTypeWrapper(domainClass, idType)
        this.validate = false
        this.setParamResultName(idParamName ?: "id")
    }

}
