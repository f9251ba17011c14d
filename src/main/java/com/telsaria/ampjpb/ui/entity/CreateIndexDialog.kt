/*
 * Lets the user define an index, or a unique constraint when constraint is true, on an entity by
 * picking columns from the entity's table attributes. The name field is filled from the selected
 * columns, and from the Unique flag for indexes, until the user types into it. Validation rejects
 * a name already present in the model's matching list and an empty column selection. commit stores
 * the result in index.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBList
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class CreateIndexDialog(project: Project, val entity: Entity, var index: Index? = null, val constraint: Boolean = false) : HDialogWrapper(project) {

    val entityModel: EntityModel = entity.model
    val entityDesignHelper = EntityDesignHelper.getInstance(project)

    companion object {
        const val UNQ_SUFFIX = "_UNQ"
    }

    private val nameTextBox: JTextField = JTextField()
    private val uniqueCheckBox: JCheckBox = JCheckBox()

    private var nameChanged = false

    init {
        title = "Create " + if (constraint) "Constraint" else "Index"
        // initName below reads the lateinit attributesSelectionPanel, which is assigned in
        // createCenterPanel, so this init() call has to run before initNameField.
        init()

        // Toggling Unique regenerates the name without checking nameChanged, because
        // generateIndexName takes the flag as input.
        uniqueCheckBox.addActionListener { initName() }

        initNameField()

        attributesSelectionPanel.addSelectedAttributesChangedListener {
            if (!nameChanged) initName()
        }
    }

    private fun initNameField() {
        initName()
        // Only edits made by the user mark the name as changed; programmatic updates keep it auto-generated
        nameTextBox.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent?) {
                if (nameTextBox.isFocusOwner) nameChanged = true
            }

            override fun removeUpdate(e: DocumentEvent?) {
                if (nameTextBox.isFocusOwner) nameChanged = true
            }

            override fun changedUpdate(e: DocumentEvent?) {
                if (nameTextBox.isFocusOwner) nameChanged = true
            }
        })
    }

    private fun initName() {
        // Column order follows the selected list, so reordering the selection changes the
        // generated name.
        val columns: List<String> = attributesSelectionPanel.selectedAttributesModel.items

        nameTextBox.text = if (constraint)
            entityDesignHelper.generateConstraintName(entity, columns)
        else
            entityDesignHelper.generateIndexName(entity, columns, uniqueCheckBox.isSelected)
    }

    private lateinit var attributesSelectionPanel: AttributesSelectionPanel

    override fun createCenterPanel(): JComponent? {
        attributesSelectionPanel = object : AttributesSelectionPanel() {
            // The empty override leaves the selection unsaved once the dialog closes.
            override fun saveSelection(listToSave: JBList<String>) {}
        }.also {
            it.minimumSize = Dimension(400, 320)
            it.preferredSize = Dimension(400, 320)

            // Attributes are fetched synchronously through nonBlocking. The !! throws if the call
            // yields null, and attributes without a ddlManipulationColumn are dropped from the
            // choices.
            it.availableAttributesModel
                    .add(LiquibaseGeneratorManager
                            .getInstance(project)
                            .let {
                                nonBlocking { it.getTableAttributes(entity, null) }
                                        .executeSynchronously()
                            }!!
                            .mapNotNull { it.ddlManipulationColumn })
        }

        return FormBuilder.createFormBuilder()
                .addLabeledComponent("Name:", nameTextBox)
                .let {
                    // Constraints get no Unique row. The checkbox then stays unselected, and
                    // commit still reads that false value.
                    if (!constraint) it.addLabeledComponent("Unique:", uniqueCheckBox)
                    else it
                }
                .addComponent(attributesSelectionPanel)
                .panel
    }

    override fun doValidateAll(): List<ValidationInfo> {
        val result = mutableListOf<ValidationInfo>()
        val name = if (constraint) "Constraint" else "Index"

        // Names are compared by exact, case-sensitive equality. For example, "IDX_A" does not
        // clash with "idx_a".
        val contains = if (constraint) entityModel.uniqueConstraints.any { it.name == nameTextBox.text } else entityModel.indexes.any { it.name == nameTextBox.text }
        if (contains) result.add(ValidationInfo(EntityResourceBundle.message("Validation.indexExists", name), nameTextBox))
        // This message has no component attached, so it is not tied to the name field.
        if (attributesSelectionPanel.selectedAttributesModel.items.isEmpty())
            result.add(ValidationInfo(EntityResourceBundle.message("Validation.indexColumns", name)))

        return result
    }

    override fun commit() {
        // LinkedHashSet keeps the selection order and drops any repeated column.
        index = Index(nameTextBox.text, LinkedHashSet(attributesSelectionPanel.selectedAttributesModel.items), uniqueCheckBox.isSelected, constraint)
    }
}
