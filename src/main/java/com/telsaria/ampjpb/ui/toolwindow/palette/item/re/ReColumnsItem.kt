/*
 * Adds a palette entry in the attribute category that opens a dialog for choosing columns for the
 * class selected in the active text editor. The entry sorts itself after the other entries of that
 * category.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.re

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.re.ReColumnsDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AddAttributeItem
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class ReColumnsItem : Item(AddAttributeItem.CATEGORY) {

    companion object {
        val INSTANCE = ReColumnsItem()
    }

    override fun getCaption(): String = ToolWindowResourceBundle.message("from.db")

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Does nothing when the selected editor is not a text editor or when no class is found at
        // its selection.
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val entity = psiFile.getSelectedClass(editor.editor) ?: return
        ReColumnsDialog(project, entity).show()
    }

    override fun getIcon(): Icon = AllIcons.Nodes.DataColumn

    override fun compareTo(other: Item): Int {
        // sort after all other items of the same category
        return if (other.category == category && other != INSTANCE) {
            Int.MAX_VALUE
        } else super.compareTo(other)
    }
}
