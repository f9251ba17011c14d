/*
 * Column dialog that writes column tags straight into an existing parent tag rather than into a
 * new change set. Its table name is prefilled from the parent's tableName attribute, or left
 * empty. The change-set fields are left off the form.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ui.FormBuilder

class CreateTableColumnDialog(
        project: Project, databaseChangeLog: DatabaseChangeLog, private val parentTag: XmlTag
) : AddColumnDialog(project, databaseChangeLog, false, false) {

    init {
        title = "Create Column"
        setWidth(700)
    }

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        tableField.text = parentTag.getAttributeValue("tableName") ?: ""
    }

    override fun addChangeSetFields(formBuilder: FormBuilder) {
        //no-op
    }

    override fun addTableField(formBuilder: FormBuilder) {
        // The table field is still initialized so that tableField can be set, but it is not put on
        // the form.
        initTableField()
    }

    /**
     * The changeSet argument is ignored. Columns go under parentTag inside a write action, which
     * is needed to modify PSI.
     */
    override fun createEmptyColumns(changeSet: ChangeSet?) {
        write(project) {
            addColumnTags(parentTag)
        }
    }
}
