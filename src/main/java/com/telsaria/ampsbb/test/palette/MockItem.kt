/*
 * Provides a palette item that adds mocks to the class the user is editing. When it runs, it
 * resolves the file's module and the class at the editor's selection, then shows a MockDialog to
 * collect the mocks. The chosen mocks are handed to MockitoUtil in a cancellable background task.
 */
package com.telsaria.ampsbb.test.palette

import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampsbb.palette.bean.autowire.ComponentGroupItem
import com.telsaria.ampsbb.test.mock.MockitoUtil
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.palette.ui.MockDialog
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

/**
 * The editor is kept because actionPerformed needs it to locate the selected class.
 */
class MockItem(val editor: Editor, name: String, icon: Icon? = SpringIcons.Tests.mvcTestIcon) :
        ComponentGroupItem(name, icon, TestGenerationBundle.message("spring.test.palette.tests.mock.group")) {

    override fun getCaption(): String = name

    override fun skipLicenseCheck() = false

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Each guard here ends the action without any message: no module, no selected class, or a
        // null dialog result.
        val module = psiFile.module ?: return

        val psiClass = psiFile.getSelectedClass(editor) ?: return
        val mocks = MockDialog(module, psiClass).showAndGetResult() ?: return
        // The dialog runs first and is finished before the background task starts, so the task
        // only receives the final result.
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, "Mocks creation", true) {
            override fun run(indicator: ProgressIndicator) {
                MockitoUtil.addObjectWithMocks(psiClass, mocks)
            }
        })
    }
}
