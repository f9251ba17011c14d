/*
 * A project-level service that finds configuration classes in a search scope and keeps those
 * carrying a Spring Data repository-enabling annotation. BeanSearch supplies the candidate
 * classes. parseJpaConfiguration converts each one through UAST and returns null for those without
 * a matching annotation, and mapNotNull drops them. Each declaration keeps the class, the
 * annotation, its non-empty base packages and the postfix attribute as read.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampjpb.util.getStringAttributeFromUAnnotation
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.parsePrimaryAttributeValue
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.asSafely
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

@Service(Service.Level.PROJECT)
class ConfigurationDeclarationCollector(project: Project) {

    companion object {
        fun getInstance(project: Project): ConfigurationDeclarationCollector = project.service()
    }

    private val beanSearch = BeanSearch.getInstance(project)

    /**
     * Reads PSI, so callers must hold a read lock. toList materializes the results while the lock
     * is still held.
     */
    @RequiresReadLock
    fun collectJpaConfigurations(scope: GlobalSearchScope): List<EnableConfigurationDeclaration> {
        return beanSearch.queryConfigurations(scope)
                .mapNotNull { parseJpaConfiguration(it) }
                .toList()
    }

    private fun parseJpaConfiguration(psiClass: PsiClass): EnableConfigurationDeclaration? {
        // Only the first matching annotation is used. A class that does not convert to a UClass,
        // or has no match, yields null.
        val annotation = psiClass.toUElement().asSafely<UClass>()?.uAnnotations
                ?.find { isEnableJpaRepositoriesAnnotation(it) } ?: return null
        // Empty entries are filtered out of the parsed values.
        val basePackages = annotation.parsePrimaryAttributeValue("basePackages")
                .filter { it.isNotEmpty() }
        // Taken exactly as read from the annotation. No default postfix is substituted here.
        val explicitRepositoryImplementationPostfix = annotation.getStringAttributeFromUAnnotation("repositoryImplementationPostfix")
        return EnableConfigurationDeclaration(
                configurationClass = psiClass,
                enableJpaRepositoriesAnno = annotation,
                basePackages = basePackages,
                repositoryImplementationPostfix = explicitRepositoryImplementationPostfix,
        )
    }

    /**
     * Matching is by exact fully qualified name, so the JPA, Envers and JDBC variants all count.
     * An annotation whose qualified name is null never matches.
     */
    private fun isEnableJpaRepositoriesAnnotation(annotation: UAnnotation): Boolean = sequenceOf(
            "org.springframework.data.jpa.repository.config.EnableJpaRepositories",
            "org.springframework.data.envers.repository.config.EnableEnversRepositories",
            "org.springframework.data.jdbc.repository.config.EnableJdbcRepositories"
    ).any {
        annotation.qualifiedName == it
    }
}
