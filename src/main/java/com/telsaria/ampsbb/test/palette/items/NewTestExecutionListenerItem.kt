/*
 * Palette entry that creates a new test execution listener class and registers it on the focused
 * class. The create dialog gets this file's directory and the focused class's name. The first
 * class in the created file is the listener that is added. Registration runs in one undoable write
 * command on psiFile, then the view moves to the listener class. A missing focused class, a
 * cancelled dialog or a classless file each stop the flow early.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.gui.executionlistener.TestExecutionListenerCreateDialog
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestExecutionListenerManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil

class NewTestExecutionListenerItem : Item(
        TestGenerationBundle.message("spring.test.context.model.context.executionlistener.category"),
        TestIcons.testExecutionListenerIcon
) {
    override fun getCaption(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.configuration.createNew")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val psiClass = psiFile.focusedPsiClass() ?: return

        // An anonymous focused class has no name, so the dialog gets an empty string.
        val selectContextDialog = TestExecutionListenerCreateDialog(project, psiFile.containingDirectory, psiClass.name ?: "")

        val listenerPsiFile = selectContextDialog.showAndGetResult() ?: return
        // Without a class in the new file there is nothing to register, so the action stops here.
        val listenerPsiClass = listenerPsiFile.firstClass ?: return

        val runnable = Runnable { project.service<TestExecutionListenerManager>().addTestExecutionListener(psiClass, listenerPsiClass) }
        // Navigation follows the write so that it targets the listener after it has been added.
        WriteCommandAction.runWriteCommandAction(project, "Add Test Execution Listener", null, runnable, psiFile)
        PsiNavigateUtil.navigate(listenerPsiClass)
    }
}
