/*
 * Defines a palette item for one SpringStarter, captioned with the starter's name, that opens a
 * configuration dialog for the property source at the caret of the selected text editor.
 */
package com.telsaria.ampsbb.configuration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class SpringStarterItem(
        private val springStarter: SpringStarter,
        category: String = OTHER,
        icon: Icon? = null
) : Item(category, icon) {

    companion object {
        val OTHER = SpringBundle.message("spring.items.category.others")
        val CLOUD = SpringBundle.message("spring.items.category.cloud")
    }

    override fun getCaption(): String = springStarter.name

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Nothing happens unless the file has a module, the selected editor is a text editor, and
        // a property source is found at its caret.
        val module = psiFile.module ?: return
        val fileEditorManager = FileEditorManager.getInstance(project)
        val editor = (fileEditorManager.selectedEditor as? TextEditor)?.editor ?: return

        val model = PropertySource.create(psiFile)
        val property = with(PropertySourceSelector) { editor.getPropertySourceAtCaret(model) } ?: return

        // The edit dialog opens when the starter is already present in the module, otherwise the
        // new-configuration dialog opens; both receive the caret's property source.
        if (springStarter.presents(module)) {
            springStarter.showEditConfigurationDialog(module, property)
        } else {
            springStarter.showNewConfigurationDialog(module, property)
        }
    }

}
