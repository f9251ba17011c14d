/*
 * Offers a palette entry that lets the user pick auto-configuration classes for the test class in
 * focus and records them on it. The action first needs both a module and a focused class from the
 * file, then shows a browse dialog over that module; only on OK does it open one undoable write
 * command in which AutoConfigurationManager adds each chosen class by its qualified name.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.gui.autoconfigurations.AutoConfigurationsBrowseDialog
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.AutoConfigurationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ApplyAutoConfigurationItem : Item(
    TestGenerationBundle.message("spring.test.context.model.context.autoconfiguration.category"),
        TestIcons.autoConfigurationIcon
) {
    override fun getCaption(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.configuration.import")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val module = psiFile.module() ?: return
        val focusedPsiClass = psiFile.focusedPsiClass() ?: return

        val dialog = AutoConfigurationsBrowseDialog(module)
        // Cancelling the dialog leaves the file untouched, and no write happens while the dialog
        // is open.
        if (dialog.showAndGet()) {
            WriteCommandAction.runWriteCommandAction(project, "Add Auto-configurations", null,{
                val autoConfigurationManager = project.service<AutoConfigurationManager>()
                dialog.getSelectedConfigurations().forEach {
                    autoConfigurationManager.addAutoConfiguration(focusedPsiClass, it.qualifiedName!!)
                }
            }, psiFile.containingFile)
        }
    }
}
