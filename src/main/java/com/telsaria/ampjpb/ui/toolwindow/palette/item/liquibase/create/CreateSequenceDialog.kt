/*
 * Builds a dialog that adds a createSequence change to a chosen Liquibase change set. It offers
 * sequence names taken from a snapshot of the project's entities. Picking a known name pre-fills
 * the start and increment fields from that sequence. On commit it writes the tag with any
 * filled-in values, and its preconditions test that no sequence with that name exists.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampintellij.ui.LabledComponent
import com.telsaria.ampintellij.ui.addRow
import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator
import liquibase.structure.core.Sequence

open class CreateSequenceDialog(project: Project,
                                databaseChangeLog: DatabaseChangeLog) :
        LiquibaseChangeSetDialog(project, databaseChangeLog) {

    override val tagName = "createSequence"

    /**
     * Filled only in addSequenceFields. The document listener and commitWithChangeSetNN both read
     * it, so the form must be built before either one runs.
     */
    private lateinit var sequences: Collection<out Sequence>
    private val isJpa = HProjectUtils.isJpaProject(project)

    private val startValueField = JBTextField().also { it.emptyText.text = "1" }
    /**
     * The empty-text hint shows 50 in JPA projects and 1 otherwise. It is only a hint, so a blank
     * field still leaves incrementBy off the tag.
     */
    private val incrementByField = JBTextField().also { it.emptyText.text = "${if (isJpa) 50 else 1}" }
    lateinit var sequenceField: TextFieldWithAutoCompletionWithPopupButton

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        addSequenceFields(formBuilder)
    }

    /**
     * Creates the auto-completing name field and loads the snapshot sequences that feed its
     * suggestions. It then adds three labelled rows and returns them in form order.
     */
    fun addSequenceFields(formBuilder: FormBuilder): List<LabledComponent> {
        sequenceField = TextFieldWithAutoCompletionWithPopupButton(project)
        val wrapEntities = EntitySearch.getInstance(project).projectWrapEntities
        sequences = SequenceSnapshotGenerator.SequenceGeneratorFactory().compute(project, wrapEntities, true)
        sequenceField.setAutoCompletionItems(sequences.map { it.name })
        sequenceField.field.addDocumentListener(SequenceFieldDocListener())

        return listOf(
                formBuilder.addRow(LiquibaseResourceBundle.title("sequence.name"), sequenceField),
                formBuilder.addRow(LiquibaseResourceBundle.title("start.value"), startValueField),
                formBuilder.addRow(LiquibaseResourceBundle.title("increment.by"), incrementByField)
        )
    }

    val sequenceName: String
        get() = sequenceField.text

    override fun getPreferredFocusedComponent(): JComponent? {
        return sequenceField.field
    }

    /**
     * listOfNotNull in doValidateSequenceFields drops every check that passed, so an empty
     * combined list means the dialog is valid.
     */
    override fun doValidateAll(): List<ValidationInfo> = super.doValidateAll() + doValidateSequenceFields()

    fun doValidateSequenceFields(): List<ValidationInfo> {
        return listOfNotNull(
                validateSequenceField(),
                validateIntegerFieldValue(startValueField, "incorrect.start.value"),
                validateIntegerFieldValue(incrementByField, "incorrect.increment.by")
        )
    }

    /**
     * Reports a missing name first. Otherwise it flags a name that the selected change set already
     * creates; for example, a set that has a createSequence for "seq_a" rejects "seq_a". If no
     * change set is selected, the duplicate check is skipped.
     */
    private fun validateSequenceField(): ValidationInfo? {
        validateRequiredField(sequenceField, LiquibaseResourceBundle.message("sequence.name"))?.let { return it }
        val sequenceName = sequenceField.text
        val changeSet = selectedChangeSet ?: return null
        if (changeSet.createSequences.any { it.sequenceName.value == sequenceName }) {
            return JpbUiUtil.createValidationInfo(
                    LiquibaseResourceBundle.message("change.set.already.contains.sequence",
                            changeSet.id, sequenceName), sequenceField)
        }

        return null
    }

    /**
     * Blank start and increment fields are left out, so the placeholder hints are never written.
     * schemaName is set only when a snapshot sequence has exactly the same name and a schema.
     */
    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val sequenceName = sequenceField.text
        // If addSubTag returns null, the block below is skipped and the change set is left without
        // any attributes.
        val tag: XmlTag? = changeSet.addSubTag(tagName = "createSequence", attributes = mapOf("sequenceName" to sequenceName))
        tag?.run {
            val startValue = startValueField.text
            if (!startValue.isNullOrBlank())
                setAttribute("startValue", startValue)

            val incrementValue = incrementByField.text
            if (!incrementValue.isNullOrBlank())
                setAttribute("incrementBy", incrementValue)

            sequences.firstOrNull { it.name == sequenceName }?.schema?.let {
                setAttribute("schemaName", it.name)
            }
        }
    }

    /**
     * Wraps sequenceExists in not, so the precondition holds only when no sequence of the entered
     * name exists yet.
     */
    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            subTag("not") {
                subTag("sequenceExists", "sequenceName" to sequenceField.text)
            }
        }
    }

    override fun getLiquibaseHelp(): String = "create-sequence"

    /**
     * 'Sequence Changed' listener
     */
    inner class SequenceFieldDocListener : DocumentListener {

        /**
         * Runs on every edit. Only an exact match with a snapshot sequence overwrites both numeric
         * fields, so a partial or unknown name keeps whatever the user typed.
         */
        override fun documentChanged(event: DocumentEvent) {
            val sequenceName = sequenceField.text
            if (sequenceName.isEmpty()) return
            sequences.firstOrNull { it.name == sequenceName }?.let { seq ->
                startValueField.text = seq.startValue.toString()
                incrementByField.text = seq.incrementBy.toString()
            }
        }
    }
}
