/*
 * Declares scope-based queries that find Spring beans, bean-producing methods and classes of
 * particular stereotypes, plus static predicates that test a single class. The predicates mostly
 * pass a fully qualified annotation name to an annotation check, or delegate to the controller and
 * repository searchers. isBean combines the component check with a query of bean methods.
 * Implementations are obtained per project through getInstance, and getEagerAllBeans keeps one
 * module's full bean list cached.
 */
package com.telsaria.ampsbb.service.beansearch

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.multilanguage.SupportedLanguagesManager
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.ControllerSearcher
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.Query

interface BeanSearch {

    fun queryBeanMethods(scope: GlobalSearchScope): Sequence<BeanInfo>

    fun queryBeanClasses(scope: GlobalSearchScope): Sequence<BeanInfo>

    fun queryAllBeans(scope: GlobalSearchScope): Sequence<BeanInfo>

    fun queryAllBeansWithInterfacesAndSuperClasses(scope: GlobalSearchScope): Sequence<BeanInfo>

    fun queryKafkaMethods(scope: GlobalSearchScope): Sequence<BeanInfo>

    fun querySpringBootApplications(scope: GlobalSearchScope): Sequence<PsiClass>

    fun queryControllers(scope: GlobalSearchScope): Sequence<PsiClass>

    fun queryServices(scope: GlobalSearchScope): Sequence<PsiClass>

    fun queryRepositories(scope: GlobalSearchScope): Sequence<PsiClass>

    /**
     * Unlike the other queries this returns an IntelliJ Query, which callers iterate or collect
     * themselves instead of using sequence operators.
     */
    fun queryMyBatisMappers(scope: GlobalSearchScope): Query<PsiClass>

    fun queryConfigurationProperties(scope: GlobalSearchScope): Sequence<PsiClass>

    fun queryConfigurations(scope: GlobalSearchScope): Sequence<PsiClass>

    fun querySubConfigurations(configuration: PsiClass): Sequence<PsiClass>

    fun queryAllSpringApplicationCalls(scope: GlobalSearchScope): Sequence<PsiElement>

    fun queryMapStructMappers(scope: GlobalSearchScope): Sequence<PsiClass>




    companion object {
        // Fully qualified class names kept as plain strings, so no class has to be resolved to
        // compare against them.
        val KAFKA_CONFIGURATION_BEAN_CLASSES = listOf(
            "org.springframework.kafka.core.ConsumerFactory",
            "org.springframework.kafka.core.ProducerFactory"
        )

        // Resolves the project-level service registered for this interface, so all callers with
        // the same project share one instance.
        fun getInstance(project: Project): BeanSearch {
            return project.service()
        }



        // Checks through isAnnotatedByInheritance with the annotation's fully qualified name; the
        // application, configuration and component checks follow the same pattern.
        fun isService(psiClass: PsiClass): Boolean =
            SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.stereotype.Service")

        fun isApplication(psiClass: PsiClass): Boolean =
            SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.boot.autoconfigure.SpringBootApplication")

        fun isConfiguration(psiClass: PsiClass): Boolean = SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.context.annotation.Configuration")

        fun isController(psiClass: PsiClass) = ControllerSearcher.isController(psiClass)

        fun isRestController(psiClass: PsiClass) = ControllerSearcher.isRestController(psiClass)

        fun isRepository(psiClass: PsiClass) = RepositorySearch.isRepository(psiClass)

        fun isComponent(psiClass: PsiClass) = SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.stereotype.Component")

        fun isBean(psiClass: PsiClass): Boolean {
            // A component annotation answers at once. Otherwise every bean method in the class's
            // resolve scope is queried, and the class counts as a bean if any result has it as
            // beanClass, so this path repeats the full query on each call.
            return if (isComponent(psiClass)) true
            else {
                val project = psiClass.project
                getInstance(project).queryBeanMethods(psiClass.resolveScope).any { it.beanClass == psiClass }
            }
        }

        fun getEagerAllBeans(module: Module): List<BeanInfo> {
            val project = module.project
            // The cache lives on the module and its key name embeds the module name, so each
            // module keeps its own list.
            return CachedValuesManager.getManager(project).getCachedValue(
                module,
                CacheKeyStore.getInstance(project).getKey("BeanSearch#getEagerAllBeans(${module.name})"),
                {
                    // toList forces the lazy sequence so the cache stores a finished list rather
                    // than a sequence that would search again when iterated.
                    val result = getInstance(project).queryAllBeans(module.moduleScope).toList()
                    // Invalidated by the supported-languages tracker, which counts PSI changes in
                    // the supported languages, so source edits refresh this per-module list.
                    CachedValueProvider.Result.create(result,
                        SupportedLanguagesManager.getInstance(project).modificationTracker
                    )
                },
                false,
            )
        }
    }
}
