/*
 * Generates CRUD endpoints in a Spring controller that delegate to a Spring Data repository.
 * generate checks both classes and builds a DelegationContext with the repository as source and
 * the controller as target. It resolves the entity and its id type, may add specification support
 * to the repository, and turns each requested method type into a CrudMethodModel. Each model names
 * a repository method, which the PsiClass extensions below find or create. That method is wrapped
 * as a controller delegation method model and handed to SmartDelegateGenerator.
 * enhanceRepositoryClass must run before any method is created because it can replace
 * crudContext.repositoryClass, which createMethod reads.
 */
package com.telsaria.ampsbb.delegate.crud

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getType
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegateGenerator
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateClass
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateModel
import com.telsaria.ampsbb.delegate.controller.ControllerDelegationMethodModel
import com.telsaria.ampsbb.delegate.crud.methodModel.CreateManyModel
import com.telsaria.ampsbb.delegate.crud.methodModel.CreateModel
import com.telsaria.ampsbb.delegate.crud.methodModel.CrudMethodModel
import com.telsaria.ampsbb.delegate.crud.methodModel.DeleteManyModel
import com.telsaria.ampsbb.delegate.crud.methodModel.DeleteModel
import com.telsaria.ampsbb.delegate.crud.methodModel.GetListModel
import com.telsaria.ampsbb.delegate.crud.methodModel.GetManyModel
import com.telsaria.ampsbb.delegate.crud.methodModel.GetOneModel
import com.telsaria.ampsbb.delegate.crud.methodModel.PatchManyModel
import com.telsaria.ampsbb.delegate.crud.methodModel.PatchMethod
import com.telsaria.ampsbb.delegate.crud.methodModel.UpdateModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.repository.RepositoryDelegateClass
import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiType
import com.intellij.psi.util.TypeConversionUtil
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.delegate.crud.methodModel.RepositoryMethodInfo
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTypesUtil

/**
 * One instance per project, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class CrudControllerGenerator(val project: Project) {
    companion object {
        fun getInstance(project: Project) = project.service<CrudControllerGenerator>()
    }

    /**
     * Returns the steps from SmartDelegateGenerator, and PftService.update runs only when preview
     * is false; enhanceRepositoryClass and findOrCreateMethod run either way, so the repository
     * can gain methods even during a preview.
     */
    fun generate(crudContext: CrudControllerContext, preview: Boolean = false): List<DelegateStep.Preview> {
        val repositoryClass = crudContext.repositoryClass
        // Both checks throw IllegalStateException before any PSI is touched, so an invalid pair
        // leaves the classes unchanged.
        if (!RepositorySearch.isRepository(repositoryClass)) {
            throw IllegalStateException("Spring Data Repository is required to create CRUD REST controller." +
                    " ${repositoryClass.qualifiedName} class is not Spring Data Repository")
        }
        val controllerClass = crudContext.controllerClass
        if (!BeanSearch.isController(controllerClass)) {
            throw IllegalStateException("${controllerClass.qualifiedName} class is not Spring Controller class")
        }

        val source = DelegateElementModel(RepositoryDelegateClass(repositoryClass))
        val target = DelegateElementModel(ControllerDelegateClass(controllerClass))

        target.models.add(ControllerDelegateModel().apply {
            // Read from the application-wide properties; getBoolean yields false when the key was
            // never stored.
            useNamedParameters = PropertiesComponent.getInstance().getBoolean("use_named_parameters")
            // Service proxying is switched on only when a proxy service class was chosen;
            // otherwise the model keeps its defaults.
            crudContext.proxyServiceClass?.let {
                useServiceProxy = true
                serviceClass = ServiceDelegateClass(it)
            }
        })

        val context = DelegationContext(crudContext.module, source, target)
        // Uses the anchor of the first method context that has one, or null when none has.
        context.anchor = crudContext.methods.mapNotNull { it.anchor }.firstOrNull()

        // A repository without a resolvable domain class, or an entity without an id member,
        // aborts generation with IllegalStateException.
        val domainClass = RepositorySearch.getInstance(project).getDomainClass(repositoryClass)
                ?: throw IllegalStateException("Domain class of '${repositoryClass.qualifiedName}' repository not found")
        val idType = getIdType(domainClass) ?: throw IllegalStateException("Id attribute not found in $domainClass entity")

        // Must precede createMethod, since the specification update can swap the repository class
        // that new methods are looked up in.
        enhanceRepositoryClass(crudContext, domainClass)

        // One delegation method per requested method context, in the order given by
        // crudContext.methods.
        val methods = crudContext.methods.map {
            createMethod(context, crudContext, domainClass, idType, it.type, it.path)
        }
        val steps = SmartDelegateGenerator.getInstance(project).delegate(context, methods, preview)

        if (!preview) {
            PftService.update(PremPlace.CRUD)
        }

        return steps
    }

    /**
     * The id may be declared in a generic superclass. For `Order extends BaseEntity<Long>` with
     * `id: ID` in BaseEntity, the superclass substitutor maps ID to Long, so Long is returned.
     * When the member has no containing class, its raw type is returned as is.
     */
    private fun getIdType(domainClass: PsiClass): PsiType? {
        val idMember = EntityUtil.getIdMember(domainClass) ?: return null
        val type: PsiType = idMember.getType() ?: return null
        val containingClass = idMember.containingClass?: return type
        val substitutor = TypeConversionUtil.getSuperClassSubstitutor(
                containingClass, domainClass, PsiSubstitutor.EMPTY)
        return substitutor.substitute(type)
    }

    private fun enhanceRepositoryClass(crudContext: CrudControllerContext, domainClass: PsiClass) {
        val repositoryClass = crudContext.repositoryClass
        // Only when a filter was chosen, the domain class is an entity and the repository is not
        // yet a JpaSpecificationExecutor. If no updater exists or it returns null, the repository
        // stays as it was.
        if (crudContext.filterClass != null && EntityUtil.isEntity(domainClass)
                && !RepositorySearch.isJpaSpecificationExecutor(repositoryClass)) {
            RepositoryUpdater.getInstance(repositoryClass)?.updateSpecification(repositoryClass, true)?.let {
                crudContext.repositoryClass = it
            }
        }
    }

    private fun createMethod(
            context: DelegationContext,
            crudContext: CrudControllerContext,
            domainClass: PsiClass,
            idType: PsiType,
            methodType: CrudControllerMethodType,
            methodPath: String?
    ): DelegationMethodModel {
        // A when used as an expression over the enum must be exhaustive, so a new
        // CrudControllerMethodType constant will not compile until it gets a branch here.
        val model : CrudMethodModel = when(methodType){
            CrudControllerMethodType.GET_LIST -> GetListModel(domainClass, methodPath, crudContext)
            CrudControllerMethodType.GET_ONE -> GetOneModel(domainClass, idType, methodPath, crudContext)
            CrudControllerMethodType.GET_MANY -> GetManyModel(domainClass, idType, methodPath, crudContext)
            CrudControllerMethodType.CREATE -> CreateModel(domainClass, methodPath, crudContext)
            CrudControllerMethodType.CREATE_MANY -> CreateManyModel(domainClass, methodPath, crudContext)
            CrudControllerMethodType.PATCH -> PatchMethod(domainClass, idType, methodPath, crudContext)
            CrudControllerMethodType.PATCH_MANY -> PatchManyModel(domainClass, idType, methodPath, crudContext)
            CrudControllerMethodType.DELETE -> DeleteModel(domainClass, idType, methodPath, crudContext)
            CrudControllerMethodType.DELETE_MANY -> DeleteManyModel(domainClass, idType, methodPath, crudContext)
            CrudControllerMethodType.UPDATE -> UpdateModel(domainClass, idType, methodPath, crudContext)
        }
        return createMethod(context, crudContext, model)
    }
    private fun createMethod(
            context: DelegationContext,
            crudContext: CrudControllerContext,
            model: CrudMethodModel
    ): DelegationMethodModel {
        // Read here rather than earlier so the class possibly replaced by enhanceRepositoryClass
        // is used.
        val repositoryClass = crudContext.repositoryClass

        val repositoryMethod = repositoryClass.findOrCreateMethod(model.repositoryMethodInfo,
                model.isCheckRepositoryTypes)
        // Throws NullPointerException when the target has no element.
        val targetDelegateElement = context.target?.element!!
        val delegateMethod = PsiClassDelegateMethod(
                null, repositoryClass, repositoryMethod)

        // The provider is chosen by the runtime class of the target element. A missing provider,
        // or a result that is not a ControllerDelegationMethodModel, ends in IllegalStateException
        // through error.
        val methodModel = SmartDelegationExtension.provider(targetDelegateElement.javaClass)
                ?.createDelegationMethodModel(context, delegateMethod)
                as? ControllerDelegationMethodModel
                ?: error("DelegationMethodModel could not be created")
        // The CRUD model configures the delegation model before it is handed to
        // SmartDelegateGenerator.
        model.initMethodModel(methodModel)
        return methodModel
    }

}

/**
 * Searches this class and its supertypes for a method with the same name and parameter count. With
 * isCheckTypes, each parameter's boxed type must appear somewhere in parameterTypes; this is a
 * membership test, so (Long, String) also matches [String, Long]. When nothing matches, the method
 * is added. If adding yields null, an error is logged and a RuntimeException is thrown.
 */
fun PsiClass.findOrCreateMethod(methodInfo: RepositoryMethodInfo, isCheckTypes: Boolean = true): PsiMethod {
    return findMethodsByName(methodInfo.name, true)
        .firstOrNull {
            val methodParameters = it.parameterList.parameters

            // A count mismatch rejects the candidate before any type comparison.
            if (methodParameters.size != methodInfo.parameterTypes.size) {
                return@firstOrNull false
            }

            if (isCheckTypes) {
                methodParameters.all { psiParameter ->
                    val typeFqn = Fqn.ofType(psiParameter.type, it, this)
                    // Boxing lets a primitive parameter match its wrapper name, e.g. long becomes
                    // java.lang.Long.
                    val boxedTypeFqn = PsiTypesUtil.boxIfPossible(typeFqn.externalFullName)
                    methodInfo.parameterTypes.contains(boxedTypeFqn)
                }
            } else true
        } ?: addMethod(methodInfo) ?: run {
        // The message names the missing method via buildMethodText.
        Logger.getInstance(PsiClass::class.java)
            .error("Failed to create repository method '${this.buildMethodText(methodInfo)}'")
        throw RuntimeException()
    }
}

/**
 * Returns null when no TemplateHelper exists for this class. Otherwise it converts the return and
 * argument types to platform-specific text, builds the method, and inserts it with shortened
 * references.
 */
fun PsiClass.addMethod(methodInfo: RepositoryMethodInfo): PsiMethod? {
    val templateHelper = TemplateHelper.getInstance(this) ?: return null
    val project = this.project
    val returnTypeStatement = getPlatformSpecificType(project, this, methodInfo.returnType)
    // Only the second element of each argument pair is converted; the first is kept unchanged.
    val params = methodInfo.args.map { it.mapSecond { s -> getPlatformSpecificType(project, this, s) } }.toTypedArray()

    val psiMethod = templateHelper.createMethod(this, "", false, methodInfo.name, returnTypeStatement, null, *params)

    // The insertion modifies PSI, so it has to run inside a write action.
    val addedElement: PsiElement? = WriteAction.compute<PsiElement?, Throwable> {
        templateHelper.addElementToClass(this, psiMethod, -1)?.shortenReferences()
    }

    // An inserted element that is not a PsiMethod is converted with toLightElement. A null result
    // from addElementToClass ends in NullPointerException here.
    return (addedElement as? PsiMethod)
        ?: addedElement!!.toLightElement() as? PsiMethod
}

/**
 * Parses the type string into a PsiType, lets the provider adapt it to the class's platform, and
 * returns its canonical text.
 */
private fun getPlatformSpecificType(project: Project, psiClass: PsiClass, type: String): String {
    val psiType = type.toPsiType(project)
    return PlatformSpecificTypeProvider.getPlatformSpecificType(psiClass, psiType).canonicalText
}

/**
 * E.g. pkg.OwnerRepository#findByName(java.lang.String, java.lang.Integer); a null qualifiedName
 * prints as "null".
 */
fun PsiClass.buildMethodText(methodInfo: RepositoryMethodInfo) =
    this.qualifiedName + "#" + methodInfo.name + "(" + methodInfo.parameterTypes.joinToString() + ")"

/**
 * Keeps the first element and maps the second, e.g. Pair("id", "Long").mapSecond { it.length }
 * gives Pair("id", 4).
 */
fun <T, S, R> Pair<T, S>.mapSecond(mapper: (S) -> R) = Pair(this.first, mapper(this.second))
