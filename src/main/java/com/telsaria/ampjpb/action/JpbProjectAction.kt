/*
 * Base for IDE actions that work on the current project. update hides and disables the action
 * unless the event has a project that passes isIncorrectProject, and the final doActionPerformed
 * runs the same test again before handing the project to the subclass. A subclass implements the
 * two-argument doActionPerformed and may override customUpdate, isIncorrectProject or
 * isVisibleByProjectDependency to change when the action applies. getSelectedDirectory is a helper
 * for subclasses that need a target directory.
 */
package com.telsaria.ampjpb.action

import com.intellij.psi.PsiManager
import com.intellij.psi.PsiDirectory
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import java.util.function.Supplier
import javax.swing.Icon

/**
 * An action on a project: shown only in a project it fits (by default one that uses JPA), and run
 * with that project.
 */
abstract class JpbProjectAction : BasePluginAnAction {

    /**
     * Every argument has a default, so Kotlin subclasses may pass any leading subset, or none at
     * all.
     */
    constructor(text: String? = null, description: String? = null, icon: Icon? = null) : super(text, description, icon)

    constructor(text: String?, icon: Icon?) : super(text, null, icon)

    constructor(icon: Icon?) : super(icon)

    constructor(text: Supplier<String>, description: Supplier<String>, icon: Icon?) : super(text, description, icon)

    /** The work of the action on the event's project. */
    protected abstract fun doActionPerformed(e: AnActionEvent, project: Project)

    /**
     * Final, so every run goes through these checks. The fit test repeats the one in update, so
     * the action does nothing in a project that does not fit when it runs, even if update judged
     * it earlier.
     */
    final override fun doActionPerformed(e: AnActionEvent) {
        // Without a project the event is ignored; the subclass is never called with a null
        // project.
        val project = e.project ?: return
        if (isIncorrectProject(project, e)) return
        doActionPerformed(e, project)
    }

    /** Shows the action in a project it fits; customUpdate may hide or disable it further. */
    override fun update(e: AnActionEvent) {
        val project = e.project
        // A missing project and one that does not fit are treated alike: hidden and disabled
        // together, and customUpdate is not called.
        if (project == null || isIncorrectProject(project, e)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        // The presentation is first reset to shown and enabled on every update, so customUpdate
        // starts from that state and can only narrow it.
        e.presentation.isEnabledAndVisible = true
        customUpdate(e, project)
    }

    /**
     * Empty by default. It is called only for a project that passed isIncorrectProject.
     */
    protected open fun customUpdate(e: AnActionEvent, project: Project) {
    }

    /**
     * The directory the event points at: the first one chosen in the project view, else the
     * selected file's directory; null without either.
     */
    protected open fun getSelectedDirectory(event: AnActionEvent?): PsiDirectory? {
        event ?: return null
        // A project-view selection wins over the selected file; when several directories are
        // selected, only the first is used.
        event.getData(LangDataKeys.IDE_VIEW)?.directories?.firstOrNull()?.let { return it }
        val project = event.project ?: return null
        val file = event.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
        // A selected directory is used as it is; for a plain file its parent is used, and a file
        // without a parent gives null.
        val directory = if (file.isDirectory) file else file.parent ?: return null
        // Maps the virtual directory to its PSI form, which can still be null when the platform
        // has no PSI directory for it.
        return PsiManager.getInstance(project).findDirectory(directory)
    }

    /** A project the action does not fit: disposed, without the libraries it needs, or filtered out. */
    protected open fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean =
        project.isDisposed
                || !isVisibleByProjectDependency(project, e.getData(PlatformCoreDataKeys.MODULE))
                || ComponentVisibilityFilter.isNotAcceptable(project)

    /** By default the action fits a project (or module) that uses JPA. */
    open fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean =
        HProjectUtils.isJpaProject(project, module)
}
