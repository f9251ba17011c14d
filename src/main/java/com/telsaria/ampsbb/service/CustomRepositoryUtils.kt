/*
 * Finds Spring Data JPA custom repository fragments and their implementations, and can attach a
 * fragment interface to a class. Each extended interface of a repository that does not itself
 * inherit Spring Data's Repository is a candidate fragment. Its implementation is found by short
 * name, the interface name plus a postfix, among classes that inherit it. The postfix comes from
 * JPA configuration, defaulting to "Impl". The checks in isCustomRepositoryImplementation work the
 * other way, from a candidate class back to a Spring Data repository.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.structure.configuration.jpa.ConfigurationDeclarationCollector
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiShortNamesCache
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.InheritanceUtil
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.util.concurrency.annotations.RequiresWriteLock

object CustomRepositoryUtils {
    /**
     * @return All JPA custom repositories in the [scope].
     * */
    fun findAllCustomRepositories(
        project: Project,
        scope: GlobalSearchScope
    ): Sequence<CustomRepository> = RepositorySearch.getInstance(project)
        .getRepositories(scope, true)
        .asSequence()
        .flatMap { targetRepoPsiClass -> findAllCustomRepositories(targetRepoPsiClass, scope) }

    /**
     * @return All JPA custom repositories of [targetRepoPsiClass].
     * */
    fun findAllCustomRepositories(
        targetRepoPsiClass: PsiClass,
        scope: GlobalSearchScope
    ): Sequence<CustomRepository> = targetRepoPsiClass.extendsListTypes.asSequence()
        .mapNotNull { it.toPsiClass() }
        .filter { !InheritanceUtil.isInheritor(it, "org.springframework.data.repository.Repository") }
        .mapNotNull { customRepoInterface ->
            val customRepoImpl = findCustomRepositoryImplementation(customRepoInterface, scope)
                ?: return@mapNotNull null
            // Reached only when an implementation exists, so fragment interfaces without one are
            // dropped from the sequence.
            CustomRepository(
                customRepoInterface = customRepoInterface,
                customRepoImplementation = customRepoImpl
            )
        }

    fun findCustomRepositoryImplementation(crInterface: PsiClass, scope: GlobalSearchScope): PsiClass? {
        // For interface "UserRepositoryCustom" and the default postfix this is
        // "UserRepositoryCustomImpl".
        val implName = crInterface.name + getCustomRepositoryImplementationPostfix(crInterface)
        // Among same-named classes in scope, the first that inherits the interface, directly or
        // indirectly, is returned; the rest are ignored.
        return PsiShortNamesCache.getInstance(crInterface.project)
            .getClassesByName(implName, scope)
            .find { it.isInheritor(crInterface, true) }
    }

    fun isCustomRepositoryImplementation(psiClass: PsiClass): Boolean {
        val className = psiClass.name ?: return false
        val repositoryImplementationPostfix = getCustomRepositoryImplementationPostfix(psiClass)
        // The postfix test runs first, so a class such as "UserService" is rejected before any
        // index search.
        if (!className.endsWith(repositoryImplementationPostfix)) return false
        return checkByFragmentInterface(psiClass, repositoryImplementationPostfix)
                || checkByName(psiClass, repositoryImplementationPostfix)
    }

    fun getCustomRepositoryImplementationPostfix(psiElement: PsiElement): String {
        // Uses the element's module together with its dependencies when it has a module, otherwise
        // its resolve scope.
        val scope = psiElement.module?.moduleWithDependenciesScope ?: psiElement.resolveScope
        // The first JPA configuration that declares a postfix wins; later ones are not consulted.
        return ConfigurationDeclarationCollector.getInstance(psiElement.project)
            .collectJpaConfigurations(scope)
            .find { it.repositoryImplementationPostfix != null }
            ?.repositoryImplementationPostfix
            ?: "Impl" // Default postfix
    }

    private fun checkByFragmentInterface(psiClass: PsiClass, postfix: String): Boolean {
        val className = psiClass.name ?: return false
        // For "UserRepositoryCustomImpl" this gives "UserRepositoryCustom", which must appear by
        // simple name in the class's implements list.
        val fragmentInterfaceName = className.removeSuffix(postfix)
        val implementsInterfaces = psiClass.implementsListTypes.find { it.name == fragmentInterfaceName } ?: return false
        val fragmentInterfacePsiClass = implementsInterfaces.toPsiClass() ?: return false
        val classPackage = psiClass.getPackage() ?: return false
        val customRepositorySearchScope = CustomRepositorySearchScope(psiClass.project, classPackage)
        // True if any inheritor of the fragment interface in the narrowed scope is a Spring Data
        // repository.
        return ClassInheritorsSearch.search(fragmentInterfacePsiClass, customRepositorySearchScope, true)
            .anyMatch { InjectionUtils.isSpringDataRepository(it) }
    }

    private fun checkByName(psiClass: PsiClass, postfix: String): Boolean {
        val className = psiClass.name ?: return false
        // For "UserRepositoryImpl" this looks for a class named "UserRepository" that is a Spring
        // Data repository, within the same narrowed scope.
        val repoName = className.removeSuffix(postfix)
        val project = psiClass.project
        val packageName = psiClass.getPackage() ?: return false
        return PsiShortNamesCache.getInstance(project)
            .getClassesByName(repoName, CustomRepositorySearchScope(project, packageName))
            .any { InjectionUtils.isSpringDataRepository(it) }
    }
}

@RequiresWriteLock
fun CustomRepository.attachCustomRepoInterfaceTo(targetClass: PsiClass) {
    // Only direct inheritance is checked, so a class that inherits the interface only indirectly
    // still gets it added to its list.
    if (targetClass.isInheritor(customRepoInterface, false)) return
    val interfaceFqn = customRepoInterface.qualifiedName ?: return
    // The interface is added by fully qualified name; nothing happens when no TemplateHelper is
    // available for the class.
    TemplateHelper.getInstance(targetClass)?.addInterfaceToClass(targetClass, interfaceFqn)
}
