/*
 * Palette entry that creates a new test configuration class and imports it into the focused class.
 * The dialog is seeded with this file's directory and the focused class's name. The first class of
 * the file it returns is the one imported. The import runs at once in a write command tied to
 * psiFile, and then the view moves to the new configuration class.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.gui.testconfigurations.TestConfigurationCreateDialog
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil

class NewTestConfigurationItem : Item(
        TestGenerationBundle.message("spring.test.context.model.context.configuration.category"),
        TestIcons.testConfigurationIcon
) {
    override fun getCaption(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.configuration.createNew")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val psiClass = psiFile.focusedPsiClass() ?: return

        // Anonymous classes have a null name, so an empty string is passed instead.
        val selectContextDialog = TestConfigurationCreateDialog(project, psiFile.containingDirectory, psiClass.name ?: "")

        val confPsiFile = selectContextDialog.showAndGetResult() ?: return
        // A returned file with no class ends the action before any import is made.
        val confPsiClass = confPsiFile.firstClass ?: return

        val runnable = Runnable { project.service<TestConfigurationManager>().addImport(psiClass, confPsiClass) }
        // psiFile is the file this undoable command changes; the import and navigation happen
        // right away, with no wait for indexing.
        WriteCommandAction.runWriteCommandAction(project, "Import Test Configuration", null, runnable, psiFile)
        PsiNavigateUtil.navigate(confPsiClass)
    }
}
