/*
 * Shows and edits the useDefaultFilters setting of the annotation named by annotationFqn on the
 * model's test class, as a boolean row. One item type can serve different annotations, because
 * every read and write passes annotationFqn to SpringTestContextManager. Writes run as a named
 * write command on the class's file. Without a class, reads give null and writes do nothing.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.test.inspector.context.BaseTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction

class UseDefaultFiltersItem(
    model: BaseTestContextInspectorModel,
    private val annotationFqn: String
) : BooleanPTableItem<BaseTestContextInspectorModel>(model) {

    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String =
        TestGenerationBundle.message("spring.test.context.model.context.useDefaultFilters")

    override fun getTooltipText(): String =
        TestGenerationBundle.message("spring.test.context.model.context.useDefaultFilters.description")

    override fun setValue_(value: Boolean?) {
        val psiClass = model.psiClass ?: return
        val runnable = Runnable {
            springBootTestContextManager.setUseDefaultFilters(psiClass, annotationFqn, value)
        }
        WriteCommandAction.runWriteCommandAction(
            project,
            "Update Use Default Filters",
            null,
            runnable,
            psiClass.containingFile
        )
    }

    override fun doGetValue(): Boolean? {
        val psiClass = model.psiClass ?: return null
        return springBootTestContextManager.getUseDefaultFilters(psiClass, annotationFqn)
    }

    /**
     * The default is true. A missing class still reads as null from doGetValue, not as this
     * default.
     */
    override fun getDefaultValue(): Boolean = true
}
