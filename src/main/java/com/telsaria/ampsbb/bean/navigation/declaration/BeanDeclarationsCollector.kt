/*
 * Finds where a class, or any of its inheritors, is declared as a Spring bean, and returns each
 * place as a navigation item. The companion entry point finds the module, builds the
 * component-scan meta-annotation model, and runs collectBeanDeclarations under a read action
 * inside a cancellable modal progress. That method gathers targets in a fixed order:
 * stereotype-annotated inheritors, then component-scan annotations whose packages cover an
 * injectable class in the hierarchy, then JPA repository configurations whose scopes contain a
 * repository file from the hierarchy, and last, bean methods that return a hierarchy class. The
 * meta-annotation map passed to the constructor is read-only state used by both component-scan
 * helpers.
 */
package com.telsaria.ampsbb.bean.navigation.declaration

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.bean.navigation.BeanNavigationItem
import com.telsaria.ampsbb.bean.navigation.isBeanMethod
import com.telsaria.ampsbb.bean.scan.ComponentScanModel
import com.telsaria.ampsbb.bean.scan.ComponentScanUtil
import com.telsaria.ampsbb.structure.configuration.jpa.ConfigurationDeclarationCollector
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement

/**
 * The map is keyed by annotation qualified name. A missing or null value causes that annotation to
 * be skipped, except for the plain ComponentScan annotation, whose model is parsed from each usage
 * instead.
 */
class BeanDeclarationsCollector(
    private val componentScanMetaAnnotationsModel: Map<String, ComponentScanModel?>,
) {

    @RequiresReadLock
    fun collectBeanDeclarations(targetClass: PsiClass): List<BeanNavigationItem> {
        val result = mutableListOf<BeanNavigationItem>()

        // The target class goes last in hierarchyClasses. The stereotype filter below runs over
        // inheritors only, so the target class itself is never added as a stereotype item.
        val targetClassInheritors = ClassInheritorsSearch.search(targetClass).toList()
        // Add our own PsiClass at the end of hierarchyClasses list.
        val hierarchyClasses = targetClassInheritors + targetClass

        // Add all inheritor classes annotated with Spring stereotypes
        val stereotypeAnnotatedClasses = targetClassInheritors.filter { injectableCandidate ->
            InjectionUtils.isSpringComponent(injectableCandidate)
        }
        result += stereotypeAnnotatedClasses.map { BeanNavigationItem(it) }

        // Search for @ComponentScan declaration that scans for our class or any of its inheritors
        val componentScanDeclarations = findComponentScanAnnotationDeclarationsForClass(
            targetClass = targetClass,
            hierarchyClasses = hierarchyClasses
        )
        // Declarations whose annotation has no Java PSI element are dropped, because the item
        // needs a PsiAnnotation.
        result += componentScanDeclarations.mapNotNull { declaration ->
            declaration.uAnnotation.javaPsi?.let { BeanNavigationItem(declaration.ownerUClass.javaPsi, it) }
        }

        // Perform the search for @EnableJpaRepositories declarations that may contain our class or any of its inheritors
        val springDataRepositoryInheritors = hierarchyClasses
            .filter { InjectionUtils.isSpringDataRepository(it) }
            .mapNotNull { PsiUtilCore.getVirtualFile(it) }

        // The configuration lookup runs only when the hierarchy contains at least one repository
        // class backed by a file.
        if (springDataRepositoryInheritors.isNotEmpty()) {
            val enableJpaRepositoriesDeclarations = ConfigurationDeclarationCollector.getInstance(targetClass.project).collectJpaConfigurations(targetClass.resolveScope)
            for (enableJpaRepositoriesDeclaration in enableJpaRepositoriesDeclarations) {
                // A configuration matches when any of its scopes contains any of the repository
                // files.
                val isInScope = springDataRepositoryInheritors.any { file -> enableJpaRepositoriesDeclaration.scopes.any { scope -> scope.contains(file) } }
                if (isInScope) {
                    // Configurations that lack a class or an annotation PSI element are skipped
                    // rather than added half-filled.
                    val configurationClass = enableJpaRepositoriesDeclaration.configurationClass ?: continue
                    val javaPsi = enableJpaRepositoriesDeclaration.enableJpaRepositoriesAnno.javaPsi ?: continue
                    result.add(BeanNavigationItem(configurationClass, javaPsi))
                }
            }
        }

        // A method that references two hierarchy classes is found once for each of them, so
        // distinct collapses the repeats.
        val beanMethodDeclarations = hierarchyClasses
            .flatMap { findBeanMethodsWithParameterOfType(it, it.resolveScope) }
            .distinct()
        result += beanMethodDeclarations.map { BeanNavigationItem(it) }

        return result
    }

    private fun findComponentScanAnnotationDeclarationsForClass(
        targetClass: PsiClass,
        hierarchyClasses: List<PsiClass>,
    ): List<ComponentScanAnnotationDeclaration> {
        val scan = findAllComponentScanDeclarations(targetClass.project, targetClass.resolveScope)
        val result = mutableListOf<ComponentScanAnnotationDeclaration>()

        // Classes without a qualified name, such as anonymous or local classes, cannot be matched
        // by package and are dropped.
        val hierarchyComponentsQNames = hierarchyClasses
            .filter { InjectionUtils.isInjectableBeanClass(it) }
            .mapNotNull { it.qualifiedName }
        for (componentScanDeclaration in scan) {
            if (hierarchyComponentsQNames.any { componentScanDeclaration.accepts(it) }) {
                result.add(componentScanDeclaration)
            }
        }

        return result
    }


    /**
     * Find all methods in current scope that returns given class
     * and marked with @Bean annotation.
     */
    private fun findBeanMethodsWithParameterOfType(psiClass: PsiClass, scope: GlobalSearchScope): List<PsiMethod> {
        // Each reference to the class is mapped to the method that strictly encloses it. The
        // method is kept only if it passes isBeanMethod and its return type's canonical text
        // equals the class FQN. For example, a method returning List<Foo> references Foo, but its
        // canonical text is "java.util.List<Foo>", so it is excluded.
        val ourClassFqn = psiClass.qualifiedName ?: return emptyList()
        return ReferencesSearch.search(psiClass, scope)
            .asSequence()
            .mapNotNull { reference ->
                PsiTreeUtil.getParentOfType(reference.element, PsiMethod::class.java, true)
            }
            .filter { method ->
                method.isBeanMethod() && method.returnType?.canonicalText == ourClassFqn
            }
            .toList()
    }

    /**
     * Finds all declarations for all @ComponentScan annotations that were found for using any kind of @ComponentScan.
     *
     * See [ComponentScanUtil.getComponentScanMetaAnnotationsModel] for more information
     */
    private fun findAllComponentScanDeclarations(
        project: Project,
        scope: GlobalSearchScope,
    ): List<ComponentScanAnnotationDeclaration> {
        // Annotation names that findLibraryClass cannot resolve in the project are silently
        // dropped, so they add no declarations.
        val componentScanAnnotationClasses = componentScanMetaAnnotationsModel.keys
            .mapNotNull { className -> findLibraryClass(project, className) }

        return componentScanAnnotationClasses.flatMap { annotationClass ->
            findComponentScanAnnotationDeclarations(annotationClass, scope)
        }
    }

    private fun findComponentScanAnnotationDeclarations(
        annotationClass: PsiClass,
        scope: GlobalSearchScope,
    ): List<ComponentScanAnnotationDeclaration> {
        val annoQualifiedName = annotationClass.qualifiedName ?: return emptyList()

        // Usages on annotation types are dropped so that only concrete classes count. If none
        // remain, ifEmpty returns from the whole function early.
        val annotatedClasses = AnnotatedElementsSearch.searchPsiClasses(annotationClass, scope).toList()
            .mapNotNull { psiClass -> psiClass.toUElement(UClass::class.java) }
            .filter { !it.isAnnotationType } // Filter out meta-annotations
            .ifEmpty { return emptyList() }

        val metaAnnotationModel = componentScanMetaAnnotationsModel[annoQualifiedName]
        // Only the plain ComponentScan annotation may lack a precomputed model. Any other
        // annotation without one is ignored.
        if (metaAnnotationModel == null && annoQualifiedName != "org.springframework.context.annotation.ComponentScan") {
            return emptyList()
        }

        val componentScanAnnotationDeclarations = mutableListOf<ComponentScanAnnotationDeclaration>()
        for (uClass in annotatedClasses) {
            // The annotation is looked up by the qualified name again on each class. A class that
            // yields nothing is skipped.
            val annotation = uClass.findAnnotation(annoQualifiedName) ?: continue
            val model = metaAnnotationModel ?: ComponentScanModel.parse(annotation)
            componentScanAnnotationDeclarations += ComponentScanAnnotationDeclaration(annotation, uClass, model)
        }

        return componentScanAnnotationDeclarations
    }

    private class ComponentScanAnnotationDeclaration(
        val uAnnotation: UAnnotation,
        val ownerUClass: UClass,
        val componentScanModel: ComponentScanModel,
    ) {

        /**
         * The match is a string-prefix test on the class's package. With basePackages ["com.a"],
         * the class "com.a.web.Foo" has package "com.a.web", which starts with "com.a", so it is
         * accepted.
         */
        fun accepts(classQualifiedName: String): Boolean {
            val classPackage = StringUtil.getPackageName(classQualifiedName)

            // With no base packages, the owner class's file package acts as the base. If the owner
            // has no containing file, the class is rejected.
            if (componentScanModel.basePackages.isEmpty()) {
                // Class is an owner of a given @ComponentScan annotation.
                // This means a missing or empty basePackages parameter only scans in it's own namespace.
                val annotationPackageName = UastUtils.getContainingUFile(ownerUClass)?.packageName ?: return false
                return classPackage.startsWith(annotationPackageName)
            }

            // Scanning some custom packages
            return componentScanModel.basePackages.any { basePackage -> classPackage.startsWith(basePackage) }
        }

    }

    companion object {
        fun findDeclarations(psiClass: PsiClass): List<BeanNavigationItem> {
            // A class outside any module yields no declarations, and no search is started.
            val module = ModuleUtilCore.findModuleForPsiElement(psiClass) ?: return emptyList()

            // The search runs under a modal progress that the user can cancel, titled "Searching
            // for declarations". The computed value is cast back to the item list.
            return ProgressManager.getInstance().runProcessWithProgressSynchronously(
                ThrowableComputable {
                    runReadAction {
                        // The model is built inside the same read action as the search, so the PSI
                        // it reads stays consistent with the lookup.
                        val componentScanModel = ComponentScanUtil.getComponentScanMetaAnnotationsModel(module, false)
                        BeanDeclarationsCollector(componentScanModel).collectBeanDeclarations(psiClass)
                    }
                },
                "Searching for declarations",
                true,
                psiClass.project
            ) as List<BeanNavigationItem>
        }
    }

}
