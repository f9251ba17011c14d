/*
 * Answers Spring bean queries for one project, mostly by handing each call to a per-project
 * searcher fetched once when the service is built. A few queries do their own work: adding
 * supertype entries for beans, filtering repository interfaces, finding SpringApplication.run
 * calls inside main methods, and picking MapStruct mappers that use the spring component model.
 * The sequences built here are lazy, so their PSI work runs only when the caller iterates them.
 */
package com.telsaria.ampsbb.service.beansearch

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.baseClassesAndInterfaces
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.BeanInfoModel
import com.telsaria.ampsbb.service.BeanInfoSearcher
import com.telsaria.ampsbb.service.ConfigurationSearcher
import com.telsaria.ampsbb.service.ControllerSearcher
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.CommonProcessors
import com.intellij.util.Query
import com.intellij.util.concurrency.annotations.RequiresReadLock

class InternalBeanSearchImpl(val project: Project) : BeanSearch {

    companion object {

        /**
         * Returns the project-level instance, so all callers share the searchers captured in its
         * fields.
         */
        fun getInstance(project: Project): InternalBeanSearchImpl = project.service()

    }

    private val beanService: BeanService = BeanService.getInstance(project)

    private val beanInfoSearcher = BeanInfoSearcher.getInstance(project)

    private val configurationSearcher = ConfigurationSearcher.getInstance(project)

    private val controllerSearcher = ControllerSearcher.getInstance(project)

    /**
     * Used below to name the entries made for a bean's supertypes.
     */
    internal val beanNamingService: BeanNamingService = BeanNamingService.getInstance(project)

    @RequiresReadLock
    override fun queryBeanMethods(scope: GlobalSearchScope): Sequence<BeanInfo> {
        return beanInfoSearcher.queryBeanMethods(scope).asSequence()
    }

    override fun queryBeanClasses(scope: GlobalSearchScope): Sequence<BeanInfo> {
        return beanInfoSearcher.queryBeanClasses(scope).asSequence()
    }

    @RequiresReadLock
    override fun queryKafkaMethods(scope: GlobalSearchScope): Sequence<BeanInfo> {
        return beanInfoSearcher.collectKafkaMethods(scope)
    }

    @RequiresReadLock
    override fun queryAllBeans(scope: GlobalSearchScope): Sequence<BeanInfo> {
        return beanInfoSearcher.queryAllBeans(scope).asSequence()
    }

    @RequiresReadLock
    override fun queryAllBeansWithInterfacesAndSuperClasses(scope: GlobalSearchScope):
        Sequence<BeanInfo> = queryAllBeans(scope).flatMap {
        sequence {
            yield(it)
            val beanClass = it.beanClass
            if (beanClass != null) {
                // If the bean has no class or no base types are returned, only the bean itself is
                // yielded; invalidated PSI elements are dropped.
                beanClass.baseClassesAndInterfaces(it.namedBean)?.filter { psi -> psi.isValid }
                    ?.map { psi ->
                        BeanInfoModel(
                            beanName = beanNamingService.getDefaultBeanName(psi) ?: "",
                            beanClass = psi,
                            type = it.type,
                            isPrimary = psi.hasAnnotation("org.springframework.context.annotation.Primary")
                        )
                    }
                    ?.let { models -> yieldAll(models) }
            }
        }
    }

    @RequiresReadLock
    override fun querySpringBootApplications(scope: GlobalSearchScope): Sequence<PsiClass> {
        return beanService.collectSpringBootApplications(scope)
    }

    @RequiresReadLock
    override fun queryControllers(scope: GlobalSearchScope): Sequence<PsiClass> {
        return controllerSearcher.collectControllers(scope)
    }

    @RequiresReadLock
    override fun queryServices(scope: GlobalSearchScope): Sequence<PsiClass> {
        // If the Service annotation class cannot be resolved, the result is empty. distinctBy
        // keeps one entry per qualified name, so a class reached through several annotations
        // appears once, and all classes with a null name merge into one entry.
        return beanService.serviceAnnotationPsi?.let {
            beanService.queryAnnotatedBeansRecursive(scope, it).distinctBy { psi -> psi.qualifiedName }
        } ?: emptySequence()
    }

    @RequiresReadLock
    override fun queryRepositories(scope: GlobalSearchScope): Sequence<PsiClass> {
        return beanService.repositoryInterfacePsi?.let {
                // Deep inheritor search also finds indirect subinterfaces. Concrete classes are
                // dropped, as are base interfaces marked @NoRepositoryBean.
                ClassInheritorsSearch.search(it, scope, true)
                    .asSequence()
                    .filter { psiClass ->
                        psiClass.isInterface &&
                            !psiClass.hasAnnotation("org.springframework.data.repository.NoRepositoryBean")
                    }
            }
            ?: emptySequence()
    }

    @RequiresReadLock
    override fun queryMyBatisMappers(scope: GlobalSearchScope): Query<PsiClass> {
        return beanService.queryMyBatisMappers(scope)
    }

    @RequiresReadLock
    override fun queryConfigurationProperties(scope: GlobalSearchScope): Sequence<PsiClass> {
        return configurationSearcher.collectConfigurationProperties(scope)
    }

    @RequiresReadLock
    override fun queryConfigurations(scope: GlobalSearchScope): Sequence<PsiClass> {
        return configurationSearcher.collectConfigurations(scope)
    }

    @RequiresReadLock
    override fun querySubConfigurations(configuration: PsiClass): Sequence<PsiClass> {
        return configurationSearcher.collectSubConfigurations(configuration)
    }

    @RequiresReadLock
    override fun queryAllSpringApplicationCalls(scope: GlobalSearchScope): Sequence<PsiElement> {
        return sequence {
            // Without SpringApplication in the project, the sequence ends empty at once.
            val springApplicationClass =
                findLibraryClass(project, "org.springframework.boot.SpringApplication") ?: return@sequence
            // This processor is shared by every run overload, so its results grow and earlier
            // references are walked again; the final distinct() removes the repeated calls.
            val collectProcessor: CommonProcessors.CollectProcessor<PsiReference> = CommonProcessors.CollectUniquesProcessor()
            // allMethods includes inherited methods, so every overload named run is searched.
            val runMethods = springApplicationClass.allMethods.filter { it.name == "run" }
            runMethods.forEach { method: PsiMethod ->
                MethodReferencesSearch.search(method, scope, true).forEach(collectProcessor)
                val references = collectProcessor.results
                references.forEach { reference ->
                    val callExpression = PsiTreeUtil.getParentOfType(reference.element,
                        PsiMethodCallExpression::class.java) ?: return@forEach
                    // Calls outside any method, such as in field initializers, are skipped.
                    val declaringMethod = PsiTreeUtil.getParentOfType(callExpression, PsiMethod::class.java) ?: return@forEach
                    // Only calls made from an application entry point are kept.
                    if (isMainMethod(declaringMethod)) {
                        yield(callExpression)
                    }
                }
            }
        }.distinct()
    }

    override fun queryMapStructMappers(scope: GlobalSearchScope): Sequence<PsiClass> {
        // If MapStruct is not available in the scope, no search is run.
        return if (MapStructUtil.isMapStructAvailable(project, scope))
            MapStructSearch.getInstance(project).queryMapStructMappers(scope)
                .filter {
                    // Keeps mappers whose @Mapper declares componentModel directly as "spring".
                    // @Mapper(componentModel = "spring") passes; a bare @Mapper gives null and is
                    // dropped.
                    it.getAnnotation("org.mapstruct.Mapper").let { annotation ->
                        if (annotation != null) {
                            AnnotationUtil.getDeclaredStringAttributeValue(annotation, "componentModel")
                        } else {
                            null
                        }
                    } == "spring"
                }
        else
            emptySequence()
    }

    private fun isMainMethod(method: PsiMethod): Boolean {
        // The cheap name check runs before PsiMethodUtil's full entry-point check.
        return method.name == "main" && PsiMethodUtil.isMainMethod(method)
    }
}
