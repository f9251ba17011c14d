/*
 * Offers repository-method completions for a domain entity, whether the caret follows an entity
 * instance or a class reference. Both entry points resolve the entity's domain type, collect the
 * entity's repositories visible from the caret, and fall back to the domain type's general library
 * repository when the project declares none. Methods are grouped by name in first-seen order, and
 * each group becomes one lookup element. That element creates a new repository method when only
 * the library class exists, calls the method when one repository has it, or lets the user choose
 * among several. The top-level helpers either run a repository action later on the UI thread or
 * insert a created method inside a write command.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.completion.ExpressionCompletionContributorEP
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction

/**
 * Suggests repository methods when a class reference or a class instance is a domain entity
 */
class EntityExpressionCompletionContributor : ExpressionCompletionContributorEP {

    override fun processClassInstance(referencedClass: PsiClass,
                                      wrapType: ExpressionCompletionProvider.WrapType?,
                                      result: CompletionResultSet,
                                      smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
                                      parameters: CompletionParameters) {
        // Returns with no suggestions for classes without a qualified name, such as anonymous or
        // local ones, and also when the caret element has no module.
        val entityFqn = referencedClass.qualifiedName ?: return
        val project = referencedClass.project

        val domainType = getDomainType(project, parameters.position.module() ?: return, referencedClass) ?: return

        val searchInstance = RepositorySearch.getInstance(project)
        val repositories = searchInstance.getRepositories(parameters.position.resolveScope, entityFqn).toMutableList()

        // An empty list means no repository for this entity is visible; the flag switches
        // suggestions to the creation variant and gates them on ENABLE_CREATION.
        val isAllRepositoriesAreLibrary = repositories.isEmpty()

        if (isAllRepositoriesAreLibrary) {
            // If the general repository class cannot be found, nothing at all is offered.
            val generalRepositoryPsiClass = HProjectUtils.getLibraryClassInAllScope(
                    project,
                    domainType.generalRepositoryClassFqn)
                    ?: return

            repositories.add(generalRepositoryPsiClass)
        }

        // Keyed by method name, each value lists every (repository, method) pair with that name;
        // LinkedHashMap keeps suggestions in repository order, then name order.
        val possibleRepositoryMethods = LinkedHashMap<String, MutableList<Pair<PsiClass, PsiMethod>>>()

        // Collection wrap types select a separate list of method names from the provider.
        repositories.forEach { repository ->
            val repositoryMethodNames = if (wrapType?.isCollection() == true) {
                ExpressionCompletionProvider.CLASS_INSTANCE_COLLECTION_REPOSITORY_METHODS
            } else {
                ExpressionCompletionProvider.CLASS_INSTANCE_REPOSITORY_METHODS
            }

            // The search includes inherited methods. Only methods with parameters qualify, and
            // distinctBy keeps the first overload per name, so each repository adds at most one
            // method per name.
            val repositoryMethods = repositoryMethodNames
                    .map { repository.findMethodsByName(it, true) }
                    .flatMap { it.toList() }
                    .filter { it.hasParameters() }
                    .distinctBy { it.name }

            // Appends to an existing group or starts a new one; two repositories that both declare
            // the same method name yield one key holding two pairs.
            repositoryMethods.forEach { repositoryMethod ->
                possibleRepositoryMethods[repositoryMethod.name]?.add(repository to repositoryMethod)
                        ?: possibleRepositoryMethods.put(repositoryMethod.name, mutableListOf(repository to repositoryMethod))
            }
        }

        // Without a project repository, suggestions appear only when creation is enabled;
        // return@forEach skips just the current group.
        possibleRepositoryMethods.forEach { methodNameWithMethodList ->
            if (isAllRepositoriesAreLibrary && smartCompletionAvailability != IocStateComponent.SmartCompletionAvailability.ENABLE_CREATION) return@forEach
            // The first pair stands for the group; in the library case the list holds only the
            // general repository, so there is exactly one.
            val (repositoryClass, repositoryMethod) = methodNameWithMethodList.value.first()
            val lookupElement: LookupElement = if (isAllRepositoriesAreLibrary) {
                NewRepositoryMethodLookupElement(referencedClass, repositoryMethod, wrapType)
            } else {
                if (methodNameWithMethodList.value.size == 1) {
                    // For an existing method, a null or collection wrap type becomes null, so only
                    // a non-collection wrap type reaches the lookup element.
                    val wrapType = if (wrapType == null || wrapType.isCollection()) {
                        null
                    } else {
                        wrapType
                    }

                    ExistBeanMethodLookupElement(repositoryClass, repositoryMethod, wrapType)
                } else {
                    // Pairs whose method has no containing class are dropped before the choice is
                    // offered.
                    val suitableMethods = methodNameWithMethodList.value.filter { it.second.containingClass != null }

                    SeveralRepositoriesForMethodLookupElement(suitableMethods)
                }
            }

            result.addElement(lookupElement)
        }
    }

    override fun processClassReference(psiClass: PsiClass, result: CompletionResultSet, smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability, parameters: CompletionParameters) {
        val entityFqn = psiClass.qualifiedName ?: return
        val project = psiClass.project

        val domainType = getDomainType(project, parameters.position.module() ?: return, psiClass) ?: return

        val searchInstance = RepositorySearch.getInstance(project)
        val repositories = searchInstance.getRepositories(parameters.position.resolveScope, entityFqn).toMutableList()

        // When creation is enabled, five entity-level items come first. With no repository they
        // also create one, with exactly one they target that repository, and with several they
        // target the entity class.
        if (smartCompletionAvailability == IocStateComponent.SmartCompletionAvailability.ENABLE_CREATION) {
            when (repositories.size) {
                0 -> {
                    result.addElement(NewEntityFindRepoMethodAndCreateRepoLookupItem(psiClass))
                    result.addElement(NewEntityDeleteRepoMethodAndCreateRepoLookupItem(psiClass))
                    result.addElement(NewEntityUpdateRepoMethodAndCreateRepoLookupItem(psiClass))
                    result.addElement(NewEntityExistsRepoMethodAndCreateRepoLookupItem(psiClass))
                    result.addElement(NewEntityCountRepoMethodAndCreateRepoLookupItem(psiClass))
                }

                1 -> {
                    result.addElement(NewEntityFindRepoMethodLookupItem(repositories.first()))
                    result.addElement(NewEntityCountRepoMethodLookupItem(repositories.first()))
                    result.addElement(NewEntityDeleteRepoMethodLookupItem(repositories.first()))
                    result.addElement(NewEntityExistsRepoMethodLookupItem(repositories.first()))
                    result.addElement(NewEntityUpdateRepoMethodLookupItem(repositories.first()))
                }

                else -> {
                    result.addElement(NewEntityFindRepoMethodLookupItem(psiClass))
                    result.addElement(NewEntityCountRepoMethodLookupItem(psiClass))
                    result.addElement(NewEntityDeleteRepoMethodLookupItem(psiClass))
                    result.addElement(NewEntityExistsRepoMethodLookupItem(psiClass))
                    result.addElement(NewEntityUpdateRepoMethodLookupItem(psiClass))
                }
            }
        }

        val isAllRepositoriesAreLibrary = repositories.isEmpty()

        if (isAllRepositoriesAreLibrary) {
            val generalRepositoryPsiClass = HProjectUtils.getLibraryClassInAllScope(
                    project,
                    domainType.generalRepositoryClassFqn)
                    ?: return

            repositories.add(generalRepositoryPsiClass)
        }

        val possibleRepositoryMethods = LinkedHashMap<String, MutableList<Pair<PsiClass, PsiMethod>>>()

        // Unlike the instance path, this path accepts parameterless methods and ignores wrap
        // types; selection is left to getRelevantRepositoryMethods.
        repositories.forEach { repository ->
            getRelevantRepositoryMethods(repository).forEach { repositoryMethod ->
                possibleRepositoryMethods[repositoryMethod.name]?.add(repository to repositoryMethod)
                        ?: possibleRepositoryMethods.put(repositoryMethod.name, mutableListOf(repository to repositoryMethod))
            }
        }

        possibleRepositoryMethods.forEach { methodNameWithMethodList ->

            if (isAllRepositoriesAreLibrary) {
                if (smartCompletionAvailability == IocStateComponent.SmartCompletionAvailability.ENABLE_CREATION) {
                    val repositoryMethod = methodNameWithMethodList.value.first().second
                    result.addElement(NewRepositoryMethodLookupElement(psiClass, repositoryMethod))
                }
            } else {
                if (methodNameWithMethodList.value.size == 1) {
                    val (repositoryClass, repositoryMethod) = methodNameWithMethodList.value.first()
                    result.addElement(ExistBeanMethodLookupElement(repositoryClass, repositoryMethod))
                } else {
                    val suitableMethods = methodNameWithMethodList.value.filter { it.second.containingClass != null }

                    result.addElement(SeveralRepositoriesForMethodLookupElement(suitableMethods))
                }
            }
        }
    }

    /**
     * Sorting by parameter count, highest first, before distinctBy keeps the overload with the
     * most parameters. For example, findAll() and findAll(Sort) reduce to findAll(Sort). The sort
     * is stable, so overloads with equal counts keep their order from allMethods.
     */
    private fun getRelevantRepositoryMethods(repositoryClass: PsiClass): List<PsiMethod> {
        return repositoryClass.allMethods.filter {
            val containingClass = it.containingClass
            // Methods declared on java.lang.Object, like equals or hashCode, and deprecated
            // methods are never suggested.
            containingClass?.qualifiedName != "java.lang.Object" && !it.isDeprecated()
        }
                .sortedByDescending { it.parameterList.parametersCount }
                .distinctBy { it.name }
    }

    /**
     * Returns null outside Spring Data projects. A JPA type is accepted only for a persistent
     * entity, while any other non-null type is returned as is.
     */
    private fun getDomainType(project: Project, module: Module, domainClass: PsiClass): DomainEntityType? {
        if (!HProjectUtils.isSpringDataProject(project, module)) {
            return null
        }
        val type = PojoBeanUtils.getDomainType(domainClass)

        return if (type != null && (type != DomainEntityType.JPA || EntityUtil.isPersistentEntity(domainClass))) {
            type
        } else null
    }

    object Utils {
        /**
         * Records an analytics completion event with the method name and whether a repository
         * class is being created, and returns the result of registerCodeCompletion.
         */
        fun registerRepoMethodCompletionEvent(context: InsertionContext, methodName: String, isCreateRepoClass: Boolean): Boolean {
            return Event.registerCodeCompletion(
                CompletionId("create_repo_method_from_entity"),
                context,
                "method_name" to methodName,
                "is_create_repo_class" to isCreateRepoClass
            )
        }
    }
}

fun handleMethodInsert(
        context: InsertionContext,
        repositoryClass: PsiClass,
        methodActionHandler: RepositoryMethodActionHandler) {
    // The handler is queued with invokeLater, so it runs on the UI thread after the current call
    // returns rather than inside it. It receives the repository's project, the context's editor
    // and the repository's file.
    ApplicationManager.getApplication().invokeLater {
        methodActionHandler.invoke(
                repositoryClass.project,
                context.editor,
                repositoryClass.containingFile)
    }
}

fun executeWriteCommandAction(
        project: Project,
        repositoryClass: PsiClass,
        psiClass: PsiClass?,
        createdMethod: PsiMethod,
        context: InsertionContext) {
    // The insertion runs inside a write command, so its PSI edits are allowed and form a single
    // undoable command.
    WriteCommandAction.runWriteCommandAction(project) {
        // A recognised repository becomes the fallback target; otherwise psiClass is required, and
        // the command ends without changes when it is null.
        val initialRepository = if (RepositorySearch.isRepository(repositoryClass)) {
            repositoryClass
        } else {
            psiClass ?: return@runWriteCommandAction
        }
        // A non-null psiClass always takes precedence as the target, so initialRepository is used
        // only when psiClass is null and repositoryClass is a repository.
        ExistBeanMethodLookupElement(psiClass ?: initialRepository, createdMethod).handleInsert(context)
    }
}
