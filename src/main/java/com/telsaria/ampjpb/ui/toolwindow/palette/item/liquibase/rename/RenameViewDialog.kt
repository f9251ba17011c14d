/*
 * Builds the Liquibase dialog that renames a view. Two plain text fields collect the old and new
 * names, and validation requires both and rejects identical values. Committing writes a renameView
 * element with the trimmed names. A viewExists precondition on the old name guards the change.
 * Focus starts in the old-name field.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.setAttributeEscape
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

open class RenameViewDialog(project: Project, dbChangeLog: DatabaseChangeLog) : LiquibaseChangeSetDialog(project, dbChangeLog) {

    override val tagName = "renameView"

    /**
     * Both fields are created in initFormBuilder, and validation, commit and preconditions all
     * read them, so those steps must come after the form is built.
     */
    lateinit var oldViewField: JBTextField
    lateinit var newViewField: JBTextField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        oldViewField = JBTextField()
        newViewField = JBTextField()
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("old.view.name"), oldViewField)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.view.name"), newViewField)
    }

    override fun getLiquibaseHelp() = "rename-view"

    override fun doValidateAll(): List<ValidationInfo> {
        return super.doValidateAll().toMutableList<ValidationInfo?>().apply {
            add(validateRequiredField(oldViewField, LiquibaseResourceBundle.message("old.view.name")))
            add(validateRequiredField(newViewField, LiquibaseResourceBundle.message("new.view.name")))
            // The comparison is exact and case-sensitive, so "v_orders" typed in both fields is
            // rejected.
            add(validateViewsNames(oldViewField.text, newViewField.text))
        }.filterNotNull()
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // Attributes are set only if addSubTag returned an element. Values are trimmed, so " v1 "
        // is written as v1.
        addSubTag(changeSet, tagName)?.also {
            it.setAttributeEscape("oldViewName", oldViewField.text.trim())
            it.setAttributeEscape("newViewName", newViewField.text.trim())
        }
    }

    /**
     * Wraps a viewExists check on the old view name in a preConditions element, so the rename
     * applies only when that view exists.
     */
    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            subTag("viewExists", "viewName" to oldViewField.text)
        }
    }

    /**
     * When the dialog opens, the caret starts in the old-name field.
     */
    override fun getPreferredFocusedComponent(): JComponent? {
        return oldViewField
    }

    private fun validateViewsNames(oldName: String, newName: String): ValidationInfo? {
        if (oldName == newName) {
            // The error is attached to the new-name field, so the dialog highlights that field.
            return JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("same.view.names"), newViewField)
        }
        return null
    }

}
