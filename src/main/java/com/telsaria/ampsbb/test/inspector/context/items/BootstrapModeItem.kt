/*
 * Presents the JPA bootstrap mode of a data-JPA test class as a drop-down cell. Both reads and
 * writes go through SpringTestContextManager against the model's class. Writes run as a named
 * command on that class's file, and nothing happens when the model has no class. The options, both
 * renderers and the tooltip share one message-key prefix, and the tooltip key is the prefix plus
 * ".description".
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassTableRenderer
import com.telsaria.ampsbb.test.inspector.context.DataJpaTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

internal class BootstrapModeItem(model: DataJpaTestContextInspectorModel) :
    SpringInspectorModelItem<DataJpaTestContextInspectorModel, JpaBootstrapMode>(model),
    OptionsTableItem<JpaBootstrapMode?> {

    private val messagePrefix = "spring.test.context.model.context.dataJpa.bootstrapMode"

    override fun getName(): String = TestGenerationBundle.message(messagePrefix)

    override fun setValue_(value: JpaBootstrapMode?) {
        model.psiClass?.let { psiClass ->
            WriteCommandAction.runWriteCommandAction(project, "Set Bootstrap Mode", null, Runnable {
                springBootTestContextManager.setBootstrapMode(psiClass, value)
            }, psiClass.containingFile)
        }
    }

    override fun doGetValue(): JpaBootstrapMode? = model.psiClass?.let {
        springBootTestContextManager.getBootstrapMode(it)
    }

    /**
     * This property is declared after the methods but is initialised during construction, so it is
     * set before any getter or setter runs.
     */
    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    /**
     * Null is listed first, so the user can choose to set no explicit mode. The enum entries
     * follow in declaration order, which LinkedHashSet preserves.
     */
    override fun getOptions(): LinkedHashSet<JpaBootstrapMode?> = LinkedHashSet(listOf(null) + JpaBootstrapMode.entries)
    override fun getCellRenderer(): TableCellRenderer = TestEnumClassTableRenderer(messagePrefix)

    /**
     * The list renderer receives the text of DEFAULT, the value getDefaultValue returns.
     */
    override fun getRenderer(): ListCellRenderer<*> =
        TestEnumClassRenderer(messagePrefix, defaultValue.toString())

    override fun getDefaultValue(): JpaBootstrapMode = JpaBootstrapMode.DEFAULT

    override fun getTooltipText(): String {
        return TestGenerationBundle.message("$messagePrefix.description")
    }
}
