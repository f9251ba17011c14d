/*
 * Palette entry that lets the user pick existing test execution listeners in a browse dialog and
 * adds each one to the focused class. It needs both this file's module, which the dialog is built
 * from, and a focused class; if either is missing it returns silently. All selected entries are
 * added in one write command, so they undo as a single step, and no navigation follows.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.gui.executionlistener.TestExecutionListenerBrowseDialog
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestExecutionListenerManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class TestExecutionListenerItem : Item(
        TestGenerationBundle.message("spring.test.context.model.context.executionlistener.category"),
        TestIcons.testExecutionListenerIcon
) {
    override fun getCaption(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.executionlistener.import")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Checked before the focused class, so a file outside any module ends the action first.
        val module = psiFile.module() ?: return
        val psiClass = psiFile.focusedPsiClass() ?: return

        val dialog = TestExecutionListenerBrowseDialog(module)
        // showAndGet is true only when the user confirms; otherwise nothing is written.
        if (dialog.showAndGet()) {
            val runnable = Runnable {
                val autoConfigurationManager = project.service<TestExecutionListenerManager>()
                // An empty selection makes this loop add nothing, though the command still runs.
                for (configuration in dialog.getSelectedConfigurations()) {
                    autoConfigurationManager.addTestExecutionListener(psiClass, configuration)
                }
            }
            // For a PsiFile, containingFile is the file itself.
            WriteCommandAction.runWriteCommandAction(project, "Add Test Execution Listener", null, runnable, psiFile.containingFile)
        }
    }
}
