/*
 * Represents one properties file as a palette entry, showing its name as the caption and its
 * class-path-relative path as the tooltip. Activating it adds that file to the focused test class
 * through TestPropertiesManager inside a single undoable write command named after the file; with
 * no focused class it returns before any write.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.getClassPathRelativePath
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestPropertiesManager
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ImportPropertyFileItem(private  val propertiesFile: PsiFile) : Item(
    TestGenerationBundle.message("spring.test.context.model.properties"),
    SpringIcons.properties12Icon
) {

    override fun getCaption(): String = propertiesFile.name

    override fun getTooltipText(): String? = propertiesFile.getClassPathRelativePath()

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val psiClass = psiFile.focusedPsiClass() ?: return

        WriteCommandAction.runWriteCommandAction(project,
            "Add Test Properties " + propertiesFile.name, null, {
            project.service<TestPropertiesManager>().addTestPropertiesFile(psiClass, propertiesFile)
        }, psiFile.containingFile)
    }
}
