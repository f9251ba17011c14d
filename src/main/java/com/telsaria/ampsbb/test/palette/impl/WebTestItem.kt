/*
 * Defines a palette item in the tests group that runs web test generation for one WebTestType.
 * When picked, it builds a new data context that holds only the project, the item's editor, a
 * WebTestDelegateModel and the caret-insertion flag. It then invokes the registered
 * CreateMockMvcInTestClassAction with that context. Unlike WebTestAction, it does not wrap an
 * existing context, so the target action sees nothing beyond these four entries.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampsbb.palette.bean.autowire.ComponentGroupItem
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateModel
import com.telsaria.ampsbb.test.intention.CreateMockMvcAction
import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class WebTestItem(
    val type: WebTestType,
    val editor: Editor,
    name: String,
    icon: Icon? = SpringIcons.Tests.mvcTestIcon
) : ComponentGroupItem(
    name,
    icon,
    TestGenerationBundle.message("spring.test.palette.tests.group")
) {

    override fun getCaption(): String {
        return name
    }

    /**
     * Returning false keeps the license check in force for this item.
     */
    override fun skipLicenseCheck(): Boolean {
        return false
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val webTestDelegateModel = WebTestDelegateModel(type, false, false)
        // A fresh model is made on each invocation, so runs share no state. The caret flag passes
        // the palette's insertion choice straight through to the generator.
        val dataContext: DataContext = SimpleDataContext.builder()
            .add(CommonDataKeys.PROJECT, project)
            .add(CommonDataKeys.EDITOR, editor)
            .add(CreateMockMvcAction.WEB_TEST_DELEGATE_MODEL_KEY, webTestDelegateModel)
            .add(CreateMockMvcAction.INSERT_TO_CARET_POSITION, insertToCaretPosition)
            .build()
        // "unknown" is used as the place because this event is created by the palette, not by a
        // toolbar or menu.
        val event = AnActionEvent.createFromDataContext("unknown", null, dataContext)
        ActionManager.getInstance().getAction("com.telsaria.ampsbb.test.intention.CreateMockMvcInTestClassAction")
            .actionPerformed(event)
    }

}
