package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassTableRenderer
import com.telsaria.ampsbb.test.inspector.context.BaseTestContextInspectorModel
import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

/**
 * Edits the class-level dirties-context mode of a test context model as a drop-down cell. Values
 * are read from and written to the model's class through SpringTestContextManager. Each write runs
 * as a named command on the class's file, and nothing happens when the model has no class. Name,
 * tooltip and both renderers resolve their text from one message-key prefix.
 */
internal class DirtiesContextClassItem(model: BaseTestContextInspectorModel) :
    SpringInspectorModelItem<BaseTestContextInspectorModel, DirtiesContext>(model),
    OptionsTableItem<DirtiesContext?> {

    private val messagePrefix = "spring.test.context.model.context.dirtiesContext"

    override fun getName(): String = TestGenerationBundle.message(messagePrefix)

    override fun setValue_(value: DirtiesContext?) {
        model.psiClass?.let { psiClass ->
            WriteCommandAction.runWriteCommandAction(project, "Set Dirties Context", null, Runnable {
                springBootTestContextManager.setDirtiesContextClassMode(psiClass, value)
            }, psiClass.containingFile)
        }
    }

    override fun doGetValue(): DirtiesContext? = model.psiClass?.let {
        springBootTestContextManager.getDirtiesContextClassMode(it)
    }

    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    /**
     * The leading null lets the user choose no explicit mode. The DirtiesContext entries follow in
     * declaration order.
     */
    override fun getOptions(): LinkedHashSet<DirtiesContext?> = LinkedHashSet(listOf(null) + DirtiesContext.entries)
    override fun getCellRenderer(): TableCellRenderer = TestEnumClassTableRenderer(messagePrefix)

    /**
     * The default is nullable here, so the renderer may receive null instead of a name, unlike the
     * bootstrap-mode item, which calls toString.
     */
    override fun getRenderer(): ListCellRenderer<*> = TestEnumClassRenderer(messagePrefix, defaultValue?.name)

    /**
     * The value comes from DirtiesContext.default(), so the declared return type allows null.
     */
    override fun getDefaultValue(): DirtiesContext? = DirtiesContext.default()

    override fun getTooltipText(): String {
        return TestGenerationBundle.message("$messagePrefix.description")
    }
}
