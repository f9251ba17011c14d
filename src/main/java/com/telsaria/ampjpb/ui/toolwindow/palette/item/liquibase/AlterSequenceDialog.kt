/*
 * Dialog that adds a Liquibase alterSequence change for a sequence picked from names computed over
 * the project's entities. initFormBuilder assigns both lateinit fields, so it must run before
 * commit, precondition building or validation, or those throw. The sequence list gathered there is
 * reused at commit to fill in the schema. The precondition checks that a sequence with the trimmed
 * field text exists.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator
import liquibase.structure.core.Sequence

open class AlterSequenceDialog(
        project: Project, dbChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, dbChangeLog) {

    private lateinit var sequenceField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var sequences: Collection<Sequence>

    override val tagName = "alterSequence"

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        sequenceField = TextFieldWithAutoCompletionWithPopupButton(project)
        val projectEntities = EntitySearch.getInstance(project).getProjectWrapEntities()

        // The computed list is kept in a field so commitWithChangeSetNN can find the schema of the
        // chosen name later.
        sequences = SequenceSnapshotGenerator.SequenceGeneratorFactory().compute(project, projectEntities, true)
        sequenceField.setAutoCompletionItems(sequences.map { it.name })

        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("sequence.name"), sequenceField)
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val sequenceName = sequenceField.text

        // If addSubTag yields null, the commit ends here and no schemaName is set.
        val tag = changeSet.addSubTag("alterSequence", mapOf("sequenceName" to sequenceName)) ?: return

        // Carry over the schema of the matching known sequence, if any
        (sequences.find { it.name == sequenceName }?.schema)?.let {
            // The lookup compares the raw field text exactly and case-sensitively. If several
            // sequences share the name, the first one found supplies the schema.
            tag.setAttribute("schemaName", it.name)
        }
    }

    override fun createPreconditions(): XmlBuilder = XmlBuilder.tag("preConditions") {
        subTag("sequenceExists", "sequenceName" to sequenceField.text.trim())
    }

    /**
     * Parent checks and the required-name check are merged. Passing checks give null and are
     * filtered out, so only failures remain.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        return listOf(
                *super.doValidateAll().toTypedArray(),

                validateRequiredField(sequenceField.field, LiquibaseResourceBundle.message("sequence.name"))
        ).filterNotNull()
    }

    override fun getPreferredFocusedComponent(): JComponent? = sequenceField.field

    override fun getLiquibaseHelp() = "alter-sequence"
}
