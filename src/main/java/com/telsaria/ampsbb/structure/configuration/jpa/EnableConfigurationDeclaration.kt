/*
 * Describes one JPA repositories configuration: the configuration class, its annotation, declared
 * base packages and an optional implementation postfix. The class is held through a smart pointer,
 * so it can turn null. The base packages, or the class's own package when none are declared,
 * become directory search scopes that are computed once and cached.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.intellij.openapi.roots.PackageIndex
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import org.jetbrains.uast.UAnnotation

class EnableConfigurationDeclaration(
    configurationClass: PsiClass,
    val enableJpaRepositoriesAnno: UAnnotation,
    val basePackages: List<String>,
    val repositoryImplementationPostfix: String?
) {
    /**
     * The smart pointer follows the class when the source is reparsed, and its element becomes
     * null once the class is gone.
     */
    private val configurationClassPointer = SmartPointerManager.getInstance(configurationClass.project)
        .createSmartPsiElementPointer(configurationClass)

    val configurationClass: PsiClass?
        get() = configurationClassPointer.element

    /**
     * With no declared base packages, the class's own package is used, so
     * "com.example.config.JpaConfig" gives ["com.example.config"]. A lost class or one without a
     * qualified name gives an empty list.
     */
    private fun computeActualBasePackages(): List<String> =
        when {
            basePackages.isNotEmpty() -> basePackages
            else -> {
                configurationClass?.qualifiedName?.let { StringUtil.getPackageName(it) }?.let {
                    listOf(it)
                } ?: listOf()
            }
        }

    /**
     * One package can map to several production directories, such as one per module, and each
     * directory scope includes its subdirectories.
     */
    val scopes: List<GlobalSearchScope> by lazy {
        configurationClass.project.let { project ->
            val packageIndex = PackageIndex.getInstance(project)
            computeActualBasePackages().asSequence()
                .flatMap { packageName ->
                    packageIndex.getDirsByPackageName(
                        packageName, GlobalSearchScopes.projectProductionScope(project)
                    ).asSequence()
                }.map { packageAsDir ->
                    GlobalSearchScopes.directoryScope(project, packageAsDir, true)
                }.toList()
        }
    }

}
