/*
 * Creates a new, empty changeSet element at the end of a change log instead of adding a change to
 * an existing changeset. The form is cut down to the id and author fields, and committing writes
 * only the bare changeSet tag.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.XmlElementFactory
import com.intellij.util.ui.FormBuilder

class EmptyChangeSetDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, dbChangeLog) {
    /**
     * The requested id is ignored, and the selection is always forced to a new changeset, because
     * this dialog never targets an existing one.
     */
    override fun selectChangeSet(changeSetId: String) {
        changeSetField.setSelectedItemTyped(NEW_CHANGE_SET)
    }

    override fun addChangeSetFields(formBuilder: FormBuilder) {
        formBuilder
                .addLabeledComponent(ID_CAPTION, idField)
                .addLabeledComponent(AUTHOR_CAPTION, authorField)
    }

    /**
     * The changeSet, commitTagDocument and action arguments are all unused. The tag is built
     * inside a write command action because it changes the change log's PSI.
     */
    override fun commitWithAction(changeSet: ChangeSet?, commitTagDocument: Boolean, action: (ChangeSet) -> Unit) {
        WriteCommandAction.writeCommandAction(project).withName("Create ChangeSet").run<RuntimeException> {
            // Id and author are XML-escaped because they are spliced into markup text: an id such
            // as a<b would otherwise break createTagFromText.
            val changeSetId = StringUtil.escapeXmlEntities(idField.text.trim())
            val authorName = StringUtil.escapeXmlEntities(authorField.text.trim())

            val newChangeSetTag = XmlElementFactory.getInstance(project).createTagFromText("""
                <changeSet id="$changeSetId" author="$authorName">
                    
                </changeSet>
            """.trimIndent())

            // The !! throws a NullPointerException when the change log has no backing XML tag.
            addSubTag(dbChangeLog.xmlTag!!, newChangeSetTag, false)
        }
    }
}
