/*
 * Base for actions that create elements in a directory, built on JpbProjectAction's project-aware
 * entry points. customUpdate shows the action only on directories in the project view, unless a
 * subclass allows it elsewhere. doActionPerformed finds the target directory, lets the subclass
 * create elements there and then selects them in the view. The directory is the project view's own
 * choice first, then the current file's folder, then the project's first content source root.
 */
package com.telsaria.ampjpb.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import javax.swing.Icon

/**
 * An action that creates source elements (an entity, a repository, a DTO...) in a directory: the one
 * chosen in the project view, else the one of the current file, else the project's first source root.
 */
abstract class JpbElementCreationAction : JpbProjectAction {

    constructor(text: String? = null, icon: Icon? = null) : super(text, null, icon)

    constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)

    /** Creates the elements in the directory; null or empty when nothing was created. */
    protected abstract fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>?

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Without a directory there is nowhere to create into, and the action ends silently.
        val directory = getDir(project, e) ?: return
        // A null result skips the selection step, while an empty array reaches it and selects
        // nothing.
        val created = createElements(project, e, directory) ?: return
        afterCreation(e, created)
    }

    /** The directory to create in: the one the project view chooses, else foundPackageForCreation's. */
    protected fun getDir(project: Project, e: AnActionEvent): PsiDirectory? =
        e.getData(LangDataKeys.IDE_VIEW)?.orChooseDirectory ?: foundPackageForCreation(project, e)

    /** Selects the created elements in the project view, when the action runs from one. */
    protected open fun afterCreation(e: AnActionEvent, createdElements: Array<PsiElement>?) {
        // Outside a project view there is nothing to select, so the elements are still created but
        // none is shown.
        val view = e.getData(LangDataKeys.IDE_VIEW) ?: return
        createdElements?.forEach { view.selectElement(it) }
    }

    /** Shown in the project view on a directory, or where isNonIdeaViewVisibleAction allows it. */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        val view = e.getData(LangDataKeys.IDE_VIEW)
        // An IDE view whose directory list is empty hides the action, unless the subclass allows
        // it outside the view.
        e.presentation.isEnabledAndVisible = (view != null && view.directories.isNotEmpty()) || isNonIdeaViewVisibleAction(e)
    }

    /** Whether the action shows outside the project view (in a tool window, say); not by default. */
    protected open fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean = false

    /** The directory to create in when no project view chooses one. */
    protected open fun foundPackageForCreation(project: Project, e: AnActionEvent): PsiDirectory? {
        // The current file's own directory takes priority over source roots, so creating from an
        // open editor puts the element beside that file.
        e.getData(CommonDataKeys.PSI_FILE)?.containingDirectory?.let { return it }
        // Only the first source root is tried, in the order the root manager gives; a project with
        // no source root gives null.
        val root = ProjectRootManager.getInstance(project).contentSourceRoots.firstOrNull() ?: return null
        return PsiManager.getInstance(project).findDirectory(root)
    }
}
