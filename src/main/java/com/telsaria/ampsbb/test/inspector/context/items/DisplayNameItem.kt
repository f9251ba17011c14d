package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.test.inspector.context.BaseTestMethodInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction

/**
 * Edits a test method's display name as a plain string cell. It reads the name through
 * SpringTestContextManager, and on edit writes it inside a named write command on the method's
 * file. Both directions do nothing when the model has no method.
 */
internal class DisplayNameItem(model: BaseTestMethodInspectorModel) :
    StringPTableItem<BaseTestMethodInspectorModel>(model) {

    override fun getName(): String = TestGenerationBundle.message("spring.test.context.model.context.displayName")

    override fun getTooltipText(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.displayName.description")
    }

    /**
     * A null value is passed unchanged to setDisplayName, so how a cleared cell is handled is
     * decided by the manager.
     */
    override fun setValue_(value: String?) {
        model.psiMethod?.let { psiMethod ->
            WriteCommandAction.runWriteCommandAction(project, "Update Display Name", null, Runnable {
                springBootTestContextManager.setDisplayName(psiMethod, value)
            }, psiMethod.containingFile)
        }
    }

    override fun doGetValue(): String? = model.psiMethod?.let {
        springBootTestContextManager.getDisplayName(it)
    }

    /**
     * This is initialised during construction, before any read or write can call it.
     */
    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

}
