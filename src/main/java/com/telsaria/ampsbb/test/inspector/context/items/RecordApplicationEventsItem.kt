/*
 * Exposes whether the model's test class records application events, as a boolean row. Reads and
 * writes both go through SpringTestContextManager for the model's class. Writes run inside a named
 * write command on that class's file. When there is no class, reads give null and writes do
 * nothing.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.test.inspector.context.BaseTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction

class RecordApplicationEventsItem(model: BaseTestContextInspectorModel) :
    BooleanPTableItem<BaseTestContextInspectorModel>(model) {

    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String =
        TestGenerationBundle.message("spring.test.context.model.context.recordApplicationEvents")

    override fun getTooltipText(): String =
        TestGenerationBundle.message("spring.test.context.model.context.recordApplicationEvents.description")

    override fun setValue_(value: Boolean?) {
        val psiClass = model.psiClass ?: return
        val runnable = Runnable {
            // A null cell value is written as false, so clearing the cell turns recording off
            // instead of passing null to the manager.
            springBootTestContextManager.setRecordApplicationEvents(psiClass, value ?: false)
        }
        WriteCommandAction.runWriteCommandAction(
            project,
            "Update Record Application Events",
            null,
            runnable,
            psiClass.containingFile
        )
    }

    override fun doGetValue(): Boolean? {
        val psiClass = model.psiClass ?: return null
        return springBootTestContextManager.getRecordApplicationEvents(psiClass)
    }
}
