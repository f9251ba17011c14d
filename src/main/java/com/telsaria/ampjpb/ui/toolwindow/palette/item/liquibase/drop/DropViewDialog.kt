/*
 * Builds the dialog that writes a Liquibase `dropView` change holding only a view name. Validation
 * runs the parent's checks plus a view check. That check first requires a name, then rejects a
 * name that the selected change set already creates through one of its `createView` entries. The
 * same text fills the `viewExists` precondition.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.util.XmlBuilder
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

open class DropViewDialog(project: Project, databaseChangeLog: DatabaseChangeLog) : LiquibaseChangeSetDialog(project, databaseChangeLog) {

    override val tagName: String = "dropView"

    private lateinit var viewField: JBTextField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        viewField = JBTextField()
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("view.name"), viewField)
    }

    /**
     * Focus goes to the view name because it is the only field this dialog adds.
     */
    override fun getPreferredFocusedComponent(): JComponent? = viewField

    override fun doValidateAll(): List<ValidationInfo> {
        // The parent's results are copied into a nullable list so the possibly null view result
        // can be appended, then nulls are filtered out.
        val result = mutableListOf<ValidationInfo?>(*super.doValidateAll().toTypedArray())
        result += validateViewField()

        return result.filterNotNull()
    }

    private fun validateViewField(): ValidationInfo? {
        // Returns early on a missing name, so an empty field never reaches the duplicate check.
        val requiredValidation = validateRequiredField(viewField, "View")
        if (requiredValidation != null) {
            return requiredValidation
        }

        val viewName = viewField.text
        // With no change set selected, the duplicate check is skipped and the name passes.
        val selectedChangeSet = this.selectedChangeSet ?: return null
        // Plain, case-sensitive equality against each `createView` name value, so "Orders" does
        // not clash with "orders".
        val exists = selectedChangeSet.createViews.any { viewName == it.viewName.value }
        if (exists) {
            val msg = LiquibaseResourceBundle.message("change.set.already.contains.view", selectedChangeSet.id, viewName)
            return JpbUiUtil.createValidationInfo(msg, viewField)
        }

        return null
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // No schema attribute is written here, only `viewName`.
        addSubTag(changeSet, "dropView",
                mapOf("viewName" to viewField.text)
        )
    }

    override fun createPreconditions(): XmlBuilder = XmlBuilder.tag("preConditions") {
        subTag("viewExists",
                "viewName" to viewField.text
        )
    }

    override fun getLiquibaseHelp(): String? = "drop-view"
}
