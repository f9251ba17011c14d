/*
 * Shows and edits the web environment of a Spring test context class as an inspector row with a
 * fixed set of choices. It gets the class from the inspector model, reads the value from
 * SpringTestContextManager, and writes it back inside a named write command on the class's
 * containing file. The name, the tooltip and the renderers all share one message key prefix, so
 * the bundle needs that key and its .description variant.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.context.springboottest.WebEnvironment
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassTableRenderer
import com.telsaria.ampsbb.test.inspector.context.SpringTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

class WebEnvironmentItem(model: SpringTestContextInspectorModel) : SpringInspectorModelItem<SpringTestContextInspectorModel, WebEnvironment>(model), OptionsTableItem<WebEnvironment> {
    private val messagePrefix = "spring.test.context.model.context.webEnvironment"
    /**
     * Resolved once per item, using the project taken from the base class.
     */
    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String
        = TestGenerationBundle.message(messagePrefix)

    override fun setValue_(value: WebEnvironment?) {
        // If the model holds no class, the update is dropped without any message.
        val psiClass = model.psiClass ?: return;
        WriteCommandAction.runWriteCommandAction(project, "Update Web Environment", null,
                { springBootTestContextManager.setWebEnvironment(psiClass, value) },
                psiClass.containingFile)
    }

    override fun doGetValue(): WebEnvironment? {
        val psiClass = model.psiClass ?: return null
        return springBootTestContextManager.getWebEnvironment(psiClass)
    }

    /**
     * For example, an enum with three entries gives four options: null first, then those three in
     * declaration order.
     */
    override fun getOptions(): LinkedHashSet<WebEnvironment?> = LinkedHashSet(listOf<WebEnvironment?>(null) + WebEnvironment.entries)

    override fun getCellRenderer(): TableCellRenderer = TestEnumClassTableRenderer(messagePrefix)

    /**
     * The name of WebEnvironment.default() is passed on, or null when that returns null.
     */
    override fun getRenderer(): ListCellRenderer<*> = TestEnumClassRenderer(messagePrefix, WebEnvironment.default()?.name)

    override fun getDefaultValue(): WebEnvironment?
        = WebEnvironment.default()

    override fun getTooltipText(): String
        = TestGenerationBundle.message("$messagePrefix.description")
}
