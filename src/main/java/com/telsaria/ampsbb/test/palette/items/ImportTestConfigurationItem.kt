/*
 * Offers a palette entry for importing test configuration classes into the focused test class. The
 * action needs a module and a focused class. It opens a browse dialog given the module, the file's
 * directory and the class name, and only if the user confirms does it add each selected
 * configuration as an import through TestConfigurationManager in one write command tied to the
 * file.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.gui.testconfigurations.TestConfigurationsBrowseDialog
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ImportTestConfigurationItem : Item(
    TestGenerationBundle.message("spring.test.context.model.context.configuration.category"),
        TestIcons.testConfigurationIcon
) {
    override fun getCaption(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.configuration.import")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val module = psiFile.module() ?: return
        val focusedPsiClass = psiFile.focusedPsiClass() ?: return

        val dialog = TestConfigurationsBrowseDialog(module, psiFile.containingDirectory, focusedPsiClass.name)
        if (dialog.showAndGet()) {
            WriteCommandAction.runWriteCommandAction(project, "Import Test Configuration", null, {
                val testConfigurationManager = project.service<TestConfigurationManager>()
                // Every selection is applied inside the same command, so a single undo reverts all
                // of them together.
                dialog.selectedConfigurations.forEach { testConfigurationManager.addImport(focusedPsiClass, it) }
            }, psiFile.containingFile)
        }
    }
}
