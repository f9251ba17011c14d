/*
 * Gathers the starting context for a Spring Boot create action: the project, a default package and
 * source root, the candidate source roots, a search scope and language choices. The factory uses
 * the directory-based variant when the event has a selected directory, and the project-wide
 * variant otherwise. The project variant finds its root through the first Spring Boot application
 * lying under a candidate root, then reuses the directory variant's lookup. Most values in the
 * project variant are computed lazily on first access.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampsbb.action.getSelectedDir
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

sealed interface SbCreateActionEvent {
    val project: Project

    val selectedPackage: String
    val selectedSourceRoot: PsiDirectory?

    @get:RequiresReadLock
    val availableSourceRoots: List<PsiDirectory>

    val scope: GlobalSearchScope

    val availableLanguages: List<SourceLanguage>
        get() = SourceLanguageUtil.getSupportedLanguages(project)

    /**
     * Falls back to JAVA when SourceLanguageUtil reports no language for the project.
     */
    val language: SourceLanguage
        get() = SourceLanguageUtil.getLanguage(project) ?: SourceLanguage.JAVA

    class FromProject(override val project: Project) : SbCreateActionEvent {
        override val availableSourceRoots: List<PsiDirectory> by lazy {
            project.suitableSourceRoots(includeTests = false).toPsiDirs(project)
        }
        override val selectedSourceRoot: PsiDirectory? by lazy {
            val projectScope = GlobalSearchScope.projectScope(project)
            // The strict ancestor check keeps only applications whose file lies inside one of
            // availableSourceRoots, so this read also forces that lazy list.
            val nearestApplication = BeanService.getInstance(project)
                .collectSpringBootApplications(projectScope).firstOrNull {
                    availableSourceRoots.any { sourceRoot ->
                        VfsUtil.isAncestor(sourceRoot.virtualFile, it.containingFile.virtualFile, true)
                    }
                }
            // Null when no application matched; otherwise the root is the module source root that
            // contains the application's directory.
            nearestApplication?.containingFile?.containingDirectory?.let {
                FromDirectory(it).selectedSourceRoot
            }
        }

        override val selectedPackage: String by lazy {
            val selectedEntitiesSourceRoot = selectedSourceRoot
            // Empty string when no source root could be determined.
            selectedEntitiesSourceRoot?.let { PackageSuggestionUtils.findBasePackage(it) } ?: ""
        }

        override val scope: GlobalSearchScope = GlobalSearchScopes.projectProductionScope(project)
    }

    class FromDirectory(private val selectedDir: PsiDirectory) : SbCreateActionEvent {
        override val project: Project = selectedDir.project
        /**
         * Empty string when the directory maps to no package.
         */
        override val selectedPackage: String = JavaDirectoryService.getInstance().getPackage(selectedDir)?.qualifiedName ?: ""
        override val selectedSourceRoot: PsiDirectory? by lazy {
            ModuleUtilCore.findModuleForPsiElement(selectedDir)
                ?.getSuitableSourceRootFolders(includeTests = false)
                ?.toPsiDirs(project)
                ?.firstOrNull {
                    // Non-strict, so the selected directory matches even when it is itself a
                    // source root.
                    PsiTreeUtil.isAncestor(it, selectedDir, false)
                }
        }

        /**
         * Eager initialization, so constructing the object already runs the lazy source-root
         * lookup; the list holds at most one element and is empty when no root matched.
         */
        override val availableSourceRoots: List<PsiDirectory> = listOfNotNull(selectedSourceRoot)
        /**
         * Limits the directory's resolve scope to project content, leaving out library classes
         * visible from it.
         */
        override val scope: GlobalSearchScope = selectedDir.resolveScope.intersectWith(GlobalSearchScope.projectScope(project))
    }

    companion object {
        @RequiresReadLock
        fun fromActionEvent(e: AnActionEvent): SbCreateActionEvent {
            // Throws IllegalStateException when the event has neither a selected directory nor a
            // project.
            return e.getSelectedDir()?.let { FromDirectory(it) }
                ?: FromProject(e.project ?: throw IllegalStateException())
        }
    }
}
