/*
 * Collects a view name and a path in a form and writes them as a createView element into a change
 * set of the given changelog. initFormBuilder must run before any other member reads viewField or
 * pathField, since both are lateinit and created there. Validation adds a required check and a
 * duplicate-name check against the selected change set. Commit and createPreconditions both read
 * the view name from the same text field.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampintellij.util.XmlBuilder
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

class CreateViewDialog(project: Project, databaseChangeLog: DatabaseChangeLog) : LiquibaseChangeSetDialog(project, databaseChangeLog) {
    override val tagName = "createView"

    private lateinit var viewField: JBTextField

    private lateinit var pathField: LiquibaseFileAutoCompletionField

    /**
     * The parent is called first, so any rows it adds appear above the view and path rows.
     */
    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        viewField = JBTextField()
        pathField = LiquibaseFileAutoCompletionField(project, dbChangeLog.xmlTag, true)

        formBuilder
                .addLabeledComponent(LiquibaseResourceBundle.title("view.name"), viewField)
                .addLabeledComponent(LiquibaseResourceBundle.title("path"), pathField)
    }

    /**
     * Spreads the parent's results and this dialog's single result into one list, then drops
     * nulls, so a passing view check adds nothing.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        return mutableListOf(
                *super.doValidateAll().toTypedArray(),
                validateViewField()
        ).filterNotNull()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return viewField
    }

    /**
     * A non-null result from the required check is returned before anything else. With no selected
     * change set, the method returns null and the duplicate check is skipped. Example: if the
     * selected change set already has a createView whose viewName is orders_v and the field holds
     * orders_v, the error is attached to viewField.
     */
    private fun validateViewField(): ValidationInfo? {
        validateRequiredField(viewField, "View")?.let {
            return it
        }
        val viewName = viewField.text

        val selectedChangeSet = this.selectedChangeSet ?: return null

        return if (selectedChangeSet.createViews.any { it.viewName.value == viewName }) {
            JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("change.set.already.contains.view", selectedChangeSet.id, viewName), viewField)
        } else null
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "createView", mapOf(
                "viewName" to viewField.text,
                "path" to pathField.text
        ))
    }

    /**
     * Yields preConditions > not > viewExists with the typed name, which in Liquibase terms holds
     * only when that view does not yet exist.
     */
    override fun createPreconditions(): XmlBuilder =
            XmlBuilder.tag("preConditions") {
                subTag("not") {
                    subTag("viewExists", "viewName" to viewField.text)
                }
            }

    override fun getLiquibaseHelp(): String = "create-view"
}
