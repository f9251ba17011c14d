/*
 * Dialog that adds a dropProcedure element to a Liquibase change set, taking the procedure name
 * from a single text field. Validation, focus and commit all read the lateinit procedureField, so
 * initFormBuilder must run before any of them. Validation adds one rule to the parent's checks,
 * and commit writes the typed name as the procedureName attribute.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

open class DropProcedureDialog(
    project: Project,
    databaseChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, databaseChangeLog) {

    override val tagName = "dropProcedure"

    private lateinit var procedureField: JBTextField
    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        procedureField = JBTextField()
        formBuilder.apply {
            addLabeledComponent(LiquibaseResourceBundle.title("procedure.name"), procedureField)
        }
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // Copies the parent's results into a list that accepts null, so the procedure check can be
        // appended as it is; filterNotNull then drops that entry when it reports no problem.
        return mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray()).apply {
            add(validateProcedureField())
        }.filterNotNull()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return procedureField
    }

    private fun validateProcedureField(): ValidationInfo? {
        val procedureName = procedureField.text
        // A blank name produces no error from this check.
        if (procedureName.isNullOrBlank()) {
            return null
        }

        // With no selected change set there is nothing to compare against, so this check reports
        // no error.
        val selectedChangeSet = this.selectedChangeSet ?: return null
        // Matches the exact text against each createProcedure in the selected change set. For
        // example, typing p1 when that set already creates p1 gives an error on the field.
        val containsProcedure = selectedChangeSet.createProcedures.any {
            it.procedureName.value == procedureName
        }

        return if (containsProcedure) {
            val message = LiquibaseResourceBundle.message(
                "change.set.already.contains.procedure",
                selectedChangeSet.id, procedureName
            )
            JpbUiUtil.createValidationInfo(message, procedureField)

        } else null
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // The name is stored exactly as typed, without trimming.
        addSubTag(
            changeSet, tagName, mapOf("procedureName" to procedureField.text)
            , false
        )
    }

    override fun getLiquibaseHelp() = "drop-procedure"
}
