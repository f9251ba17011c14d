/*
 * Applies a palette item chosen in a popup to a repository class, not to the file where the action
 * was started. A RepositoryItem is first pointed at the repository's editor and given the
 * method-created callback. Its action then runs against the repository's own file. Subclasses
 * supply the palette items and can ask whether the repository's domain entity type supports
 * queries.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.telsaria.ampjpb.util.getEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod

abstract class RepositoryMethodActionHandler(private val repoClass: PsiClass,
                                             private var methodCreatedHandler: (PsiMethod, PsiClass) -> Unit) : PaletteCodeInsightActionHandler() {
    override fun getPopupTitle(): String =
        EntityResourceBundle.message("select.repository.method.type")

    override fun itemActionPerformed(item: Item, project: Project, file: PsiFile) {
        // If the repository has no containing file or no editor can be obtained, the action
        // silently does nothing.
        val repoPsiFile = repoClass.containingFile ?: return
        val targetRepositoryEditor = repoClass.getEditor() ?: return
        if (item is RepositoryItem) {
            item.targetRepositoryFileEditor = targetRepositoryEditor
            item.methodCreatedHandler = methodCreatedHandler
        }

        // The repository's file is passed instead of the file argument, so the item acts on the
        // repository even when invoked elsewhere.
        item.actionPerformed(project, repoPsiFile, false)
    }

    /**
     * Yields false both when no domain entity type is found and when the found type does not
     * support queries.
     */
    protected fun isDomainQuerySupported(): Boolean {
        return RepositorySearch.getInstance(repoClass.project).getDomainEntityType(repoClass)?.isQuerySupported
                ?: false
    }
}
