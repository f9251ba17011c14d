/*
 * Shows and edits the show-SQL setting of a data JPA test class as a boolean row, reading and
 * writing through SpringTestContextManager. Writes run as a named write command on the class's
 * file and are skipped when there is no class.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.test.inspector.context.DataJpaTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction

class ShowSqlItem(model: DataJpaTestContextInspectorModel) :
    BooleanPTableItem<DataJpaTestContextInspectorModel>(model) {

    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String = TestGenerationBundle.message("spring.test.context.model.context.dataJpa.showSql")

    override fun getTooltipText(): String = TestGenerationBundle.message("spring.test.context.model.context.dataJpa.showSql.description")

    override fun setValue_(value: Boolean?) {
        val psiClass = model.psiClass ?: return
        val runnable = Runnable {
            // A null value is passed through unchanged here; it is not replaced by the default as
            // it is on the read side.
            springBootTestContextManager.setShowSql(psiClass, value)
        }
        WriteCommandAction.runWriteCommandAction(
            project,
            "Update Show SQL Property",
            null,
            runnable,
            psiClass.containingFile
        )
    }

    override fun doGetValue(): Boolean {
        val psiClass = model.psiClass ?: return defaultValue
        // Both a missing class and a null from the manager read as the default, true, so this row
        // never shows null.
        return springBootTestContextManager.getShowSql(psiClass) ?: defaultValue
    }

    override fun getDefaultValue(): Boolean = true
}
