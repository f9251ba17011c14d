/*
 * Supplies bean injection completion by filling the hooks of InjectionCompletionProvider.
 * Candidates are gathered lazily from several searches: the EntityManager class, repositories,
 * MyBatis mappers, plain beans, services and MapStruct mappers with their supertypes,
 * configuration properties and Feign clients. They are then narrowed to classes accessible from
 * the caret and de-duplicated. Chosen candidates are inserted through BeanInjectionInsertHandler.
 * addCreateRepoElements receives the same candidate sequence and offers low-priority "create
 * repository" items only for domain classes whose repository is not already among those
 * candidates.
 */
package com.telsaria.ampsbb.completion.bean.injection

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.util.QueryUtil
import com.telsaria.ampjpb.util.baseClassesAndInterfaces
import com.telsaria.ampsbb.bean.injection.BeanInjectionCandidate
import com.telsaria.ampsbb.bean.injection.CreateRepoLookupItem
import com.telsaria.ampsbb.bean.injection.DefaultBeanInjectionCandidate
import com.telsaria.ampsbb.bean.injection.InjectionCompletionProvider
import com.telsaria.ampsbb.service.BeanType
import com.telsaria.ampsbb.service.FeignClientSearch
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiResolveHelper
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Query
import com.intellij.util.containers.orNull
import javax.swing.Icon

open class BeanInjectionCompletionProvider : InjectionCompletionProvider() {

    /**
     * Repositories come from BeanSearch; as an override this stays open, so a subclass can supply
     * a different source.
     */
    override fun repositoryCandidateClasses(project: Project, scope: GlobalSearchScope): Sequence<PsiClass> {
        return BeanSearch.getInstance(project).queryRepositories(scope)
    }

    override fun injectionCandidates(
        position: PsiElement,
        project: Project,
        scope: GlobalSearchScope
    ): Sequence<BeanInjectionCandidate> {
        // Outside any module the whole result is empty, not just the EntityManager entry.
        val module = ModuleUtilCore.findModuleForPsiElement(position) ?: return emptySequence()
        val beanSearch = BeanSearch.getInstance(project)
        val resolveHelper = PsiResolveHelper.getInstance(project)
        val feign = FeignClientSearch.getInstance(project)
        // Only this setup runs now; the sequence body below runs lazily when the caller iterates
        // it.
        ProgressManager.checkCanceled()

        // Sources are yielded in a fixed order, and distinct() keeps the first of equal
        // candidates, so earlier sources take precedence.
        return sequence {
            // The EntityManager class name is looked up per module; if no name resolves or the
            // class is not in scope, nothing is yielded here.
            JavaEeClasses.Persistence.EntityManager.getFqnOptional(project, module).orNull()?.let {
                JavaPsiFacade.getInstance(project).findClass(it, scope)?.let { pc ->
                    yield(DefaultBeanInjectionCandidate(pc))
                }
            }

            // Goes through the overridable hook rather than BeanSearch directly, so a subclass's
            // repository source is used.
            yieldAll(repositoryCandidateClasses(project, scope).map { DefaultBeanInjectionCandidate(it) })

            yieldAll(myBatisMappersClasses(project, scope).map { DefaultBeanInjectionCandidate(it) })

            // bean info already contains FQN with full class hierarchy
            yieldAll(beanSearch.queryAllBeansWithInterfacesAndSuperClasses(scope)
                    .filter { it.type == BeanType.BEAN }
                    .map { BeanInfoInjectionCandidate(it) })

            // add all services interfaces and classes
            yieldAll(beanSearch.queryServices(scope)
                    .flatMap { it.baseClassesAndInterfaces(true) }
                    .map { DefaultBeanInjectionCandidate(it) })

            // add all mapstruct mappers
            yieldAll(beanSearch.queryMapStructMappers(scope)
                    .flatMap { it.baseClassesAndInterfaces(true) }
                    .map { DefaultBeanInjectionCandidate(it) })

            // add all @ConfigurationProperties
            yieldAll(beanSearch.queryConfigurationProperties(scope)
                    .map { DefaultBeanInjectionCandidate(it) })

            yieldAll(feign.queryFeignClients(scope).map { DefaultBeanInjectionCandidate(it) })
        }.filter {
            // Drops candidates without a class and those whose class is not accessible from the
            // caret, such as a package-private bean in another package.
            it.psiClass?.let { psiClass -> resolveHelper.isAccessible(psiClass, position, null) } ?: false
        }.distinct()
    }

    /**
     * Kept public and separate so subclasses can reuse the MyBatis mapper query.
     */
    fun myBatisMappersClasses(project: Project, scope: GlobalSearchScope): Query<PsiClass> =
            BeanSearch.getInstance(project).queryMyBatisMappers(scope)

    override val lookupElementIcon: Icon get() = SpringIcons.Actions.autowireBean

    override fun createInsertHandler(
            injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
            project: Project,
            beanToInject: BeanInjectionCandidate
    ): BeanInjectionInsertHandler {
        // The handler holds only a smart pointer to the target class, so it can still find it
        // after the PSI is reparsed.
        return BeanInjectionInsertHandler(injectionTargetClassPointer, beanToInject)
    }

    override fun addCreateRepoElements(
            project: Project,
            result: CompletionResultSet,
            parameters: CompletionParameters,
            injectionCandidates: Sequence<BeanInjectionCandidate>,
            injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>
    ) {
        // If the pointed class is no longer valid, no create items are added.
        val injectionTargetClass = injectionTargetClassPointer.element ?: return
        val projectState = ProjectState()

        val repositoryClassNamePostfix = projectState.repositoryClassNamePostfix
        // Names of repositories already offered, used to hide create items for them.
        val providedRepositories = extractRepositoryCandidates(
                injectionCandidates,
                injectionTargetClassPointer
        ).map { it.name }.toSet()
        val allDomainClassesByElementQuery =
                DomainEntitySearch.getInstance(project).getAllDomainClassesByElementQuery(injectionTargetClass)

        // With postfix "Repository", domain class Order is skipped when "OrderRepository" is
        // already a candidate name; otherwise it becomes a low-priority create item.
        val itemsToAdd = allDomainClassesByElementQuery
            .filtering { it.name + repositoryClassNamePostfix !in providedRepositories }
            .mapping { CreateRepoLookupItem(it, injectionTargetClassPointer).withLowPriority() }

        // Brings QueryUtil's addAll for a Query plus completion parameters into scope.
        with(QueryUtil) {
            result.addAll(itemsToAdd, parameters)
        }
    }
}
