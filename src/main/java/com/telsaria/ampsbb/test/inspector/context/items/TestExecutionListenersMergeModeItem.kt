/*
 * Offers the test class's test-execution-listeners merge mode as a drop-down row over the
 * TestExecutionListenersMergeMode entries. One message key prefix supplies the row name and the
 * tooltip key, and it is handed to both renderers. Values are read from and written to
 * SpringTestContextManager for the model's class, and writes run in a write command on the class's
 * file. With no class, reads give null and writes are skipped. The enum's default() supplies both
 * the default value and the name the list renderer receives.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassRenderer
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnumClassTableRenderer
import com.telsaria.ampsbb.test.inspector.context.BaseTestContextInspectorModel
import com.telsaria.ampsbb.test.model.TestExecutionListenersMergeMode
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

class TestExecutionListenersMergeModeItem(model: BaseTestContextInspectorModel) :
    SpringInspectorModelItem<BaseTestContextInspectorModel, TestExecutionListenersMergeMode>(model),
    OptionsTableItem<TestExecutionListenersMergeMode> {

    /**
     * The tooltip key is this prefix plus ".description".
     */
    private val messagePrefix = "spring.test.context.model.context.testExecutionListeners.mergeMode"
    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String = TestGenerationBundle.message(messagePrefix)

    override fun setValue_(value: TestExecutionListenersMergeMode?) {
        val psiClass = model.psiClass ?: return
        val runnable = Runnable {
            springBootTestContextManager.setTestExecutionListenersMergeMode(psiClass, value)
        }
        WriteCommandAction.runWriteCommandAction(
            project,
            "Test Execution Listeners Merge Mode",
            null,
            runnable,
            psiClass.containingFile
        )
    }

    override fun doGetValue(): TestExecutionListenersMergeMode? {
        val psiClass = model.psiClass ?: return null
        return springBootTestContextManager.getTestExecutionListenersMergeMode(psiClass)
    }

    override fun getOptions(): LinkedHashSet<TestExecutionListenersMergeMode> {
        // Because the set is built from entries, the options follow the enum's declaration order
        // and include every constant.
        return LinkedHashSet(TestExecutionListenersMergeMode.entries)
    }

    override fun getCellRenderer(): TableCellRenderer = TestEnumClassTableRenderer(messagePrefix)

    override fun getRenderer(): ListCellRenderer<*> =
        TestEnumClassRenderer(messagePrefix, TestExecutionListenersMergeMode.default()?.name)

    override fun getDefaultValue(): TestExecutionListenersMergeMode? = TestExecutionListenersMergeMode.default()

    override fun getTooltipText(): String? = TestGenerationBundle.message("$messagePrefix.description")
}
