/*
 * Palette entry that creates a new test properties file and attaches it to the class in focus. It
 * first finds the focused class, then shows the create dialog rooted in this file's directory.
 * Only when the dialog returns a file does it, after indexing allows, register that file for the
 * class in an undoable write command and then open the new file.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.test.gui.testproperties.TestPropertiesCreateDialog
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestPropertiesManager
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil

class NewPropertyFileItem : Item(
        TestGenerationBundle.message("spring.test.context.model.properties"),
        SpringIcons.properties12Icon
) {
    override fun getCaption(): String {
        return TestGenerationBundle.message("spring.test.context.model.properties.createNew")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // With no text editor selected or no focused class, the action ends here before any dialog
        // is shown.
        val psiClass = psiFile.focusedPsiClass() ?: return

        val selectContextDialog = TestPropertiesCreateDialog(project, psiFile.containingDirectory)

        // A cancelled dialog gives null and ends the action with nothing changed.
        val resultFile = selectContextDialog.showAndGetResult() ?: return
        // Deferred until the project leaves dumb mode, so the write and navigation wait for
        // indexing to finish.
        DumbService.getInstance(project).smartInvokeLater {
            val runnable = java.lang.Runnable { project.service<TestPropertiesManager>().addTestPropertiesFile(psiClass, resultFile) }
            // Passing psiFile marks it as the file this command changes, and the name labels the
            // undo entry.
            WriteCommandAction.runWriteCommandAction(project, "Add Test Properties File", null, runnable, psiFile)
            PsiNavigateUtil.navigate(resultFile)
        }
    }
}
