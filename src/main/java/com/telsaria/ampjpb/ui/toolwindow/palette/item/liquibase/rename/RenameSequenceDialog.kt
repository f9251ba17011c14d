/*
 * Builds a Liquibase renameSequence change set from an old and a new sequence name.
 * initFormBuilder computes the known sequences from the project's entities once. It offers their
 * names as completions in both fields and keeps the collection so the commit can look up a schema.
 * Validation requires both names and rejects identical ones. The commit writes the trimmed names,
 * and the change set is guarded by a sequenceExists precondition on the old name.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder

import javax.swing.JComponent

import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator
import liquibase.structure.core.Sequence

open class RenameSequenceDialog(
  project: Project,
  dbChangeLog: DatabaseChangeLog
) : LiquibaseChangeSetDialog(project, dbChangeLog) {
  override val tagName: String
    get() = "renameSequence"

  lateinit var oldSequenceField: TextFieldWithAutoCompletionWithPopupButton
  lateinit var newSequenceField: TextFieldWithAutoCompletionWithPopupButton

  /**
   * Filled in initFormBuilder and read again in commitWithChangeSetNN to find a schemaName.
   */
  private lateinit var sequences: Collection<Sequence>

  override fun initFormBuilder(formBuilder: FormBuilder) {
    super.initFormBuilder(formBuilder)
    val allEntities = EntitySearch.getInstance(project).projectWrapEntities

    // This snapshot is taken once when the form is built, so sequences created while the dialog is
    // open do not appear.
    sequences = SequenceSnapshotGenerator.SequenceGeneratorFactory().compute(project, allEntities, true)

    oldSequenceField = TextFieldWithAutoCompletionWithPopupButton(project)
    newSequenceField = TextFieldWithAutoCompletionWithPopupButton(project)

    oldSequenceField.setAutoCompletionItems(sequences.map { it.name })
    newSequenceField.setAutoCompletionItems(sequences.map { it.name })

    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("old.sequence.name"), oldSequenceField)
    formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("new.sequence.name"), newSequenceField)
  }

  override fun getLiquibaseHelp(): String {
    return "rename-view"
  }

  override fun doValidateAll(): List<ValidationInfo> {
    val list = super.doValidateAll().toMutableList<ValidationInfo?>()
    list.add(validateRequiredField(oldSequenceField, LiquibaseResourceBundle.message("old.sequence.name")))
    list.add(validateRequiredField(newSequenceField, LiquibaseResourceBundle.message("new.sequence.name")))
    // The comparison uses the raw field text, not the trimmed values that are committed.
    list.add(validateSequencesNames(oldSequenceField.text, newSequenceField.text))

    return list.filterNotNull()
  }

  override fun commitWithChangeSetNN(changeSet: ChangeSet) {
    val oldSequenceName = oldSequenceField.text.trim()
    val newSequenceName = newSequenceField.text.trim()

    // The safe call skips all attributes if addSubTag returns null. The schema lookup picks the
    // first known sequence with a schema whose name equals either field. Example: if only the new
    // name "seq_b" matches a sequence in schema "s1", schemaName becomes "s1"; with no match, no
    // schemaName is written.
    addSubTag(changeSet, "renameSequence")?.apply {
      setAttributeEscape("oldSequenceName", oldSequenceName)
      setAttributeEscape("newSequenceName", newSequenceName)

      // take the schema of a known sequence matching either name
      sequences
          .firstOrNull { it.name in listOf(oldSequenceName, newSequenceName) && it.schema != null }
          ?.schema?.let { setAttribute("schemaName", it.name) }
    }
  }

  /**
   * The precondition uses the trimmed old name, the same value the commit writes as
   * oldSequenceName.
   */
  override fun createPreconditions(): XmlBuilder {
    return XmlBuilder.tag("preConditions") {
      subTag("sequenceExists", "sequenceName" to oldSequenceField.text.trim())
    }
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return oldSequenceField
  }

  private fun validateSequencesNames(oldName: String, newName: String): ValidationInfo? {
    if (oldName == newName) {
      return JpbUiUtil.createValidationInfo(LiquibaseResourceBundle.message("same.sequence.names"), newSequenceField)
    }
    return null
  }
}
