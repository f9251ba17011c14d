/*
 * Dialog that adds a Liquibase createProcedure change to a change set, using a procedure-name
 * field and a path field built from the change log's XML tag. Both fields are created after the
 * base form. Validation adds only a duplicate-name check against the selected change set.
 * Committing writes the trimmed name and, if one is given, the path.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseFileAutoCompletionField
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

class CreateProcedureDialog(
    project: Project,
    databaseChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, databaseChangeLog) {

    /**
     * Both fields are assigned in initFormBuilder after the super call and must not be read before
     * it.
     */
    private lateinit var procedureField: JBTextField
    private lateinit var pathField: LiquibaseFileAutoCompletionField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        procedureField = JBTextField()
        pathField = LiquibaseFileAutoCompletionField(project, dbChangeLog.xmlTag, true)

        formBuilder
            .addLabeledComponent(LiquibaseResourceBundle.title("procedure.name"), procedureField)
            .addLabeledComponent(LiquibaseResourceBundle.title("path"), pathField)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        return super.doValidateAll()
            .plus(validateProcedureField())
            .filterNotNull()
    }

    private fun validateProcedureField(): ValidationInfo? {
        val procedureName = procedureField.text

        return when {
            // A blank name produces no error here, so this check never requires a name.
            procedureName.isNullOrBlank() -> null
            else ->
                selectedChangeSet?.let {
                    // The comparison is exact and uses the untrimmed text, so " proc" does not
                    // match "proc".
                    if (it.createProcedures.any { procedureName == it.procedureName.value }) {
                        JpbUiUtil.createValidationInfo(
                            LiquibaseResourceBundle.message("change.set.already.contains.procedure", it.id, procedureName),
                            procedureField
                        )
                    } else null
                }
        }
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return procedureField
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // The procedure name is always written, after trimming.
        val params = mutableMapOf("procedureName" to procedureField.text.trim())
        val pathValue = pathField.text.trim()
        // A blank path is left out so that no empty path attribute is written.
        if (!pathValue.isBlank()) {
            params["path"] = pathValue
        }
        addSubTag(changeSet, "createProcedure", params)
    }

    override fun getLiquibaseHelp(): String? {
        return "create-procedure"
    }
}
