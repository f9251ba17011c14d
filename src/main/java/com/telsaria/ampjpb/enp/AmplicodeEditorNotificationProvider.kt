/*
 * Base editor-notification provider that builds a panel in two stages: a subclass turns the PSI
 * file into a model, and then renders that model into a component for each editor.
 * collectNotificationData returns null, meaning no notification, in any of these cases: while
 * indexing is in dumb mode, when the file has no PSI, when the module or project visibility check
 * fails, or when createModel yields null.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationProvider
import java.util.function.Function
import javax.swing.JComponent

abstract class AmplicodeEditorNotificationProvider<M> : EditorNotificationProvider {

    override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
        if (DumbService.isDumb(project)) {
            return null
        }
        val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null
        val isVisible = isVisibleForModule(project, psiFile.module()) && isVisibleForProject(project)
        if (!isVisible) {
            return null
        }
        val model = createModel(psiFile) ?: return null
        // The model is built once here and is shared by every editor that the returned function is
        // applied to.
        return Function<FileEditor, JComponent?> { createNotificationPanel(model, it) }
    }

    protected open fun isVisibleForProject(project: Project): Boolean {
        return !ComponentVisibilityFilter.isNotAcceptable(project)
    }

    protected open fun isVisibleForModule(project: Project, module: Module?): Boolean {
        return true
    }

    abstract fun createModel(psiFile: PsiFile): M?
    abstract fun createNotificationPanel(model: M, fileEditor: FileEditor): JComponent?
}
