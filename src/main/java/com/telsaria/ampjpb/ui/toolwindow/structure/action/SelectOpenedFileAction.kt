/*
 * Locates the file shown in the active editor inside the structure tree. doActionPerformed takes
 * the first selected editor file, then asks getPsiClassToSelect for a class. That class comes from
 * the action context if one is present, otherwise from the selected text editor. A JDBC table
 * class in a Spring Data relational project is revealed in the aggregate tree, any other class in
 * the structure tree, and with no class the file itself is selected. Visibility is limited both by
 * action place and by isVisibleByProjectDependency.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.selectFileInStructureTree
import com.telsaria.ampjpb.ui.toolwindow.structure.selectInStructureAggregateTree
import com.telsaria.ampjpb.ui.toolwindow.structure.selectInStructureTree
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class SelectOpenedFileAction :  JpbProjectAction(MainResourceBundle.message("select.in.jpa.structure"), AllIcons.General.Locate), DumbAware {

    companion object {
        const val ID = "com.telsaria.ampjpb.selectInStructureView"
    }

    override fun skipLicenseCheck() = true

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val presentation = e.presentation
        // Only these action places enable the action; an event from any other place hides it.
        val ss = arrayOf("JpaStructureToolBar", "GoToAction", "keyboard shortcut", "ICON_NAVIGATION_SECONDARY_BUTTON", "TopPropertiesPanelActions")
        presentation.apply {
            setEnabledAndVisible(ActionUtils.isActionInAnyPlace(e, *ss))
        }
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val fileEditorManager = FileEditorManager.getInstance(project)
        // If no editor file is selected, the action stops here, even when the event context could
        // supply a class.
        val selectedFile  = fileEditorManager.selectedFiles.firstOrNull() ?: return
        val psiClassToSelect = getPsiClassToSelect(e, project)
        // This branch is tested first, so in a relational project a JDBC table class never goes to
        // the plain structure tree. The !! below requires isJdbcTable to be true only for a
        // non-null class.
        if (HProjectUtils.isSpringDataRelationalProject(project) && PojoBeanUtils.isJdbcTable(psiClassToSelect)) {
            psiClassToSelect!!.selectInStructureAggregateTree()
        } else if (psiClassToSelect != null) {
            psiClassToSelect.selectInStructureTree()
        } else {
            selectFileInStructureTree(project, selectedFile)
        }
    }

    private fun getPsiClassToSelect(e: AnActionEvent, project: Project): PsiClass? {
        // A class supplied by the action context takes priority over anything derived from the
        // editor.
        ActionUtils.getSelectedPsiClass(e)?.let { return it }

        val fileEditorManager = FileEditorManager.getInstance(project)
        val selectedFile: VirtualFile = fileEditorManager.selectedFiles.firstOrNull() ?: return null
        val selectedPsiFile: PsiFile = PsiManager.getInstance(project).findFile(selectedFile) ?: return null
        // Without a selected text editor no class is derived, and the caller falls back to
        // selecting the file.
        val editor = fileEditorManager.selectedTextEditor ?: return null

        return EditorUtils.getFocusedPsiClass(selectedPsiFile, editor)
    }

    /**
     * Apart from the place filter, the action is offered only when HProjectUtils reports a Spring
     * Data project for this project or module.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return HProjectUtils.isSpringDataProject(project, module)
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
