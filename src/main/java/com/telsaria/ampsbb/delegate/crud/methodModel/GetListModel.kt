/*
 * Builds the "get all" CRUD endpoint for a domain class: it describes the repository call to
 * delegate to, then adjusts the generated controller method model. The repository method name,
 * arguments and return type are chosen from the context's pagination settings and its optional
 * filter class. initMethodModel then looks up controller parameters by the same fully qualified
 * names used in those arguments (Specification and Function) and retypes them. When a filter class
 * is set, it must expose a public, non-static, parameterless method returning Specification of the
 * domain type, or building the specification wrapper throws IllegalStateException.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.controller.RequestParameterType
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.SpecificationFilterTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.WindowPageTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier

class GetListModel(
    domainClass: PsiClass,
    private val methodPath: String?,
    crudContext: CrudControllerContext
) : CrudMethodModel(domainClass, crudContext) {

    /**
     * The name is "findAll" only for page pagination and "findBy" otherwise. For example, a filter
     * plus window pagination gives findBy(spec, function) returning Window<Domain>.
     */
    override val repositoryMethodInfo: RepositoryMethodInfo =
        RepositoryMethodInfo(
            name = if (crudContext.paginationType.isPage) "findAll" else "findBy",
            args = getRepositoryMethodArgs(),
            returnType = getRepositoryMethodReturnType()
        )


    /**
     * isPagination is checked first, so the page or window choice only matters when pagination is
     * on; without it the result is a plain List of the domain type.
     */
    private fun getRepositoryMethodReturnType() = if (crudContext.isPagination) {
        if (crudContext.paginationType.isPage) "org.springframework.data.domain.Page<${domainFqn}>"
        else "org.springframework.data.domain.Window<${domainFqn}>"
    } else "java.util.List<${domainFqn}>"

    /**
     * Arguments come in a fixed order: the specification first, then the pagination argument. With
     * no filter class and no pagination the list is empty.
     */
    private fun getRepositoryMethodArgs(): List<Pair<String, String>> {
        val result = mutableListOf<Pair<String, String>>()
        // The Specification argument is added only when a filter class is configured; its erased
        // name is the one initMethodModel searches for among the controller parameters.
        crudContext.filterClass?.also { filterClass ->
            result.add("spec" to "org.springframework.data.jpa.domain.Specification<${domainFqn}>")
        }

        if (crudContext.isPagination) {
            // Window pagination takes a raw Function, which initMethodModel later retypes with
            // WindowPageTypeWrapper and renames to pageable; page pagination takes a Pageable.
            if (crudContext.paginationType.isWindow)
                result.add("function" to "java.util.function.Function")
            else
                result.add("pageable" to "org.springframework.data.domain.Pageable")
        }
        return result
    }

    override val isCheckRepositoryTypes = true

    override fun initMethodModel(methodModel: ControllerDelegationMethodModel) {
        // For window pagination the Window type is resolved in the project, and the existing
        // result type is used if it cannot be resolved. Both branches require an existing result
        // type, or the !! throws.
        methodModel.returnType.resultType = if (crudContext.paginationType.isWindow) {
            val windowType = Fqn.ofFullName("org.springframework.data.domain.Window").toPsiType(project)
                ?.let { OriginalPsiTypeWrapper(it) } ?: methodModel.returnType.resultType!!
            createCollectionResultType(windowType)
        } else createCollectionResultType(methodModel.returnType.resultType!!)
        // The name is computed after the result type is replaced, so the uniqueness check sees the
        // final type.
        methodModel.methodName = getUniqueMethodName("getAll", methodModel.returnType.resultType?.type)
        methodModel.path = methodPath
        methodModel.useResponseEntity = false
        methodModel.requestMethods = mutableSetOf(RequestMethod.GET)
        // If no controller parameter has the Specification type, nothing is changed even when a
        // filter class exists.
        crudContext.filterClass?.also { filterClass ->
            findControllerParam(methodModel, "org.springframework.data.jpa.domain.Specification")?.also { specificationParam ->
                specificationParam.requestType = RequestParameterType.ModelAttribute
                specificationParam.setParamResultName("filter")
                // Called after the rename, so the mapper info receives the parameter's current
                // result name as its field name.
                specificationParam.resultType = createSpecificationTypeWrapper(filterClass, specificationParam.resultName)
                specificationParam.validate = false
            }
        }

        if (crudContext.paginationType.isWindow) {
            // The Function parameter is not bound from the request, but it is marked required and
            // named pageable.
            findControllerParam(methodModel, "java.util.function.Function")?.also { functionParam ->
                functionParam.requestType = RequestParameterType.None
                functionParam.required = true
                functionParam.resultType = WindowPageTypeWrapper(domainClass.toPsiType(), project)
                functionParam.validate = false
                functionParam.setParamResultName("pageable")
            }
        }
    }

    /**
     * Matches on the external full name of the parameter's type, so generic arguments are ignored.
     * Parameters without a result type never match, and only the first match is returned, or null.
     */
    private fun findControllerParam(methodModel: ControllerDelegationMethodModel, fqn: String) =
        methodModel.controllerParams().find {
            it.resultType?.type?.let { psiType -> Fqn.ofType(psiType).externalFullName == fqn } ?: false
        }

    /**
     * Combines the filter type, the Specification of the domain type and the mapper method info
     * into one wrapper. It throws through findMapperMethod when the filter class has no fitting
     * method.
     */
    private fun createSpecificationTypeWrapper(filterClass: PsiClass, filterParamName: String) : SpecificationFilterTypeWrapper {
        val filterType = filterClass.toPsiType()
        val specificationType = "org.springframework.data.jpa.domain.Specification<${domainFqn}>".toPsiType(project)
        val mapperInfo = MapperMethodInfo(filterClass, findMapperMethod(filterClass, domainClass))
        mapperInfo.fieldName = filterParamName
        return SpecificationFilterTypeWrapper(filterType, specificationType, mapperInfo)
    }

    // Public instance method without parameters returning Specification<domain class>
    private fun findMapperMethod(filterClass: PsiClass, domainClass: PsiClass) =
        filterClass.allMethods.find {specificationMethod ->
                val returnType = specificationMethod.returnType ?: return@find false
                // Searches allMethods, so inherited methods count too; methods without a return
                // type, such as constructors, are skipped. The return type is resolved in the
                // context of the method and the filter class.
                !specificationMethod.hasParameters()
                        && specificationMethod.hasModifierProperty(PsiModifier.PUBLIC)
                        && !specificationMethod.hasModifierProperty(PsiModifier.STATIC)
                        && Fqn.ofType(returnType, specificationMethod, filterClass).let { specificationFqn ->
                    specificationFqn.generics.let {
                        // A raw Specification, or one with a generic argument other than the
                        // domain class's qualified name, does not qualify.
                        specificationFqn.externalFullName == "org.springframework.data.jpa.domain.Specification"
                            && it.size == 1
                            && it.first().externalFullName == domainClass.qualifiedName
                    }
                }
            } ?: throw IllegalStateException("Specification method not found in $filterClass filter class")

}
