package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassTableRenderer
import com.telsaria.ampsbb.test.inspector.context.BaseTestMethodInspectorModel
import com.telsaria.ampsbb.test.model.DirtiesContextMethodMode
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

/**
 * Edits the dirties-context mode of a single test method as a drop-down cell. It mirrors the
 * class-level item but targets the model's method and the DirtiesContextMethodMode enum. It also
 * uses the same message prefix, so its label and tooltip text match the class-level item's. Writes
 * run as a named command on the method's file.
 */
internal class DirtiesContextMethodItem(model: BaseTestMethodInspectorModel) :
    SpringInspectorModelItem<BaseTestMethodInspectorModel, DirtiesContextMethodMode>(model),
    OptionsTableItem<DirtiesContextMethodMode?> {

    private val messagePrefix = "spring.test.context.model.context.dirtiesContext"

    override fun getName(): String = TestGenerationBundle.message(messagePrefix)

    override fun setValue_(value: DirtiesContextMethodMode?) {
        // Nothing is written when the model has no method. The command is scoped to the method's
        // containing file.
        model.psiMethod?.let { psiMethod ->
            WriteCommandAction.runWriteCommandAction(project, "Set Dirties Context", null, Runnable {
                springBootTestContextManager.setDirtiesContextMethodMode(psiMethod, value)
            }, psiMethod.containingFile)
        }
    }

    /**
     * The result is null when the model has no method, as well as when the manager reports no
     * mode.
     */
    override fun doGetValue(): DirtiesContextMethodMode? = model.psiMethod?.let {
        springBootTestContextManager.getDirtiesContextMethodMode(it)
    }

    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    /**
     * The options are null first, then each DirtiesContextMethodMode entry in declaration order.
     */
    override fun getOptions(): LinkedHashSet<DirtiesContextMethodMode?> = LinkedHashSet(listOf(null) + DirtiesContextMethodMode.entries)
    override fun getCellRenderer(): TableCellRenderer = TestEnumClassTableRenderer(messagePrefix)

    /**
     * The default may be null, in which case the renderer is given null instead of a name.
     */
    override fun getRenderer(): ListCellRenderer<*> = TestEnumClassRenderer(messagePrefix, defaultValue?.name)

    override fun getDefaultValue(): DirtiesContextMethodMode? = DirtiesContextMethodMode.default()

    override fun getTooltipText(): String {
        return TestGenerationBundle.message("$messagePrefix.description")
    }
}
