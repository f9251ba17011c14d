/*
 * Exposes a test class's use-main-method setting as an inspector row whose value is picked from a
 * fixed list of options. Reads and writes go through SpringTestContextManager and act on the
 * model's current PsiClass. Each write runs as an undoable write command on that class's file. The
 * name, the tooltip and both renderers are all built from one message key prefix.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.context.springboottest.UseMainMethod
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassTableRenderer
import com.telsaria.ampsbb.test.inspector.context.SpringTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

class UseMainMethodItem(model: SpringTestContextInspectorModel) : SpringInspectorModelItem<SpringTestContextInspectorModel, UseMainMethod>(model), OptionsTableItem<UseMainMethod> {
    private val messagePrefix = "spring.test.context.model.context.useMainMethod"
    /**
     * Fetched once when the item is built, from the project held by the base item.
     */
    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String
        = TestGenerationBundle.message(messagePrefix)

    override fun setValue_(value: UseMainMethod?) {
        // If no class is selected, the setter returns without doing anything, so nothing is
        // changed or recorded.
        val psiClass = model.psiClass ?: return;
        WriteCommandAction.runWriteCommandAction(project, "Set Use Main Method", null,
                { springBootTestContextManager.setUseMainMethod(psiClass, value) },
                psiClass.containingFile)
    }

    /**
     * Returns null both when no class is selected and when the manager reports no value.
     */
    override fun doGetValue(): UseMainMethod? {
        val psiClass = model.psiClass ?: return null
        return springBootTestContextManager.getUseMainMethod(psiClass)
    }

    /**
     * Null is listed first, followed by every enum entry in declaration order, so the user can
     * also choose to set no value.
     */
    override fun getOptions(): LinkedHashSet<UseMainMethod?> = LinkedHashSet(listOf<UseMainMethod?>(null) + UseMainMethod.entries)

    override fun getCellRenderer(): TableCellRenderer = TestEnumClassTableRenderer(messagePrefix)

    /**
     * The list renderer is given the default entry's name, or null when default() returns none.
     */
    override fun getRenderer(): ListCellRenderer<*> = TestEnumClassRenderer(messagePrefix, UseMainMethod.default()?.name)

    override fun getDefaultValue(): UseMainMethod?
        = UseMainMethod.default()

    override fun getTooltipText(): String?
        = TestGenerationBundle.message("$messagePrefix.description")
}
