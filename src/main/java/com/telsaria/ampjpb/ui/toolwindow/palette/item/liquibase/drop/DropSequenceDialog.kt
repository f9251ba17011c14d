/*
 * Dialog that adds a dropSequence element to a change set and offers auto-completion over
 * sequences computed from the project's entities. initFormBuilder fills the lateinit sequences and
 * sequenceField, so commit and the preconditions depend on it running first. On commit the typed
 * name becomes sequenceName. A schemaName is added only when that name matches a known sequence
 * that has a schema. The precondition checks that the sequence exists by name alone.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder
import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator
import liquibase.structure.core.Sequence

open class DropSequenceDialog(
    project: Project,
    databaseChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, databaseChangeLog) {
    override val tagName: String = "dropSequence"

    private lateinit var sequences: Collection<Sequence>
    private lateinit var sequenceField: TextFieldWithAutoCompletionWithPopupButton
    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        val wrapEntities = EntitySearch.getInstance(project).getProjectWrapEntities()
        // The sequence list is computed once per dialog and reused at commit, so it shows the
        // entities as they were when the form was built.
        sequences = SequenceSnapshotGenerator.SequenceGeneratorFactory().compute(project, wrapEntities, true)
        sequenceField = TextFieldWithAutoCompletionWithPopupButton(project)
        sequenceField.setAutoCompletionItems(sequences.map { it.name })
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("sequence.name"), sequenceField)
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val sequenceName = sequenceField.text
        val tag = addSubTag(
            changeSet, tagName, mapOf(
                "sequenceName" to sequenceName
            )
            , false
        )

        // addSubTag may return null, and then no schema attribute is set.
        if (tag != null) {
            // If several sequences share the typed name, find takes the first one. A name typed
            // freely that matches no known sequence leaves schemaName off.
            sequences.find {
                sequenceName == it.name
            }?.schema?.also {
                tag.setAttribute("schemaName", it.name)
            }
        }
    }

    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            subTag(
                "sequenceExists", *arrayOf(
                    "sequenceName" to sequenceField.text
                )
            )
        }
    }

    override fun getPreferredFocusedComponent() = sequenceField

    override fun getLiquibaseHelp() = "drop-sequence"
}
