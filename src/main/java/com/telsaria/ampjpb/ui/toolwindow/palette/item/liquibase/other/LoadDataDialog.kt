/*
 * Builds a loadData element that ties a table to a CSV file chosen through a completion field. The
 * form adds a relative-to-changelog checkbox and a path field on top of the shared table fields.
 * The checkbox is created from the path field, so the two must be set up together in that order.
 * The protected fields and addLoadDataTag let subclasses reuse this setup.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseFileAutoCompletionField
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder

open class LoadDataDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
) : HasTableDialog(project, dbChangeLog) {
    override val tagName: String = "loadData"

    /**
     * Both fields are lateinit and are assigned only in initFormBuilder, so reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var relativeToChangelogFileField: JBCheckBox

    protected lateinit var pathField: LiquibaseFileAutoCompletionField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        // The field is bound to the change log's XML tag, and its completion is limited to csv
        // files.
        pathField = LiquibaseFileAutoCompletionField(project, dbChangeLog.xmlTag, true)
        pathField.setAvailableFileExtensions("csv")
        relativeToChangelogFileField = pathField.createRelativeToChangelogFileField()

        formBuilder
                .addLabeledComponent(LiquibaseResourceBundle.title("relative.to.changelog.file"), relativeToChangelogFileField)
                .addLabeledComponent(LiquibaseResourceBundle.title("file"), pathField)
    }

    override fun getLiquibaseHelp(): String = "load-data"

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addLoadDataTag(changeSet)
    }

    /**
     * Returns the created tag, or null when addSubTag fails, so that a subclass calling this can
     * add more to the same element.
     */
    protected fun addLoadDataTag(changeSet: ChangeSet): XmlTag? {
        return addSubTag(changeSet, tagName)?.apply {
            this.setAttributeEscape("tableName", tableField.text.trim())

            val isRelative = relativeToChangelogFileField.isSelected
            // An empty completed path writes neither file nor relativeToChangelogFile. The
            // relative flag is written only as "true" and only alongside a file. Unchecked means
            // the attribute is simply omitted.
            pathField.getCompletedPath(isRelative).let {
                if (it.isNotEmpty()) {
                    this.setAttributeEscape("file", it)
                    if (isRelative)
                        this.setAttribute("relativeToChangelogFile", "true")
                }
            }

            this.setSchemaAttribute(tableField)
        }
    }
}
