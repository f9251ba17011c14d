/*
 * A DiffChangeLogCreationDialog set to compare the entity model (source) with a database (target)
 * in order to generate DDL. createCenterPanel builds a MigLayout form: a notice that the database
 * is not synchronized, the persistence unit and scope fields, the database connection field and
 * the default-connection checkbox. It then applies the stored settings. A listener on the database
 * field keeps the checkbox in step with whether the chosen connection is the default for the
 * persistence unit. The fields and helpers come from the superclass.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JEditorPane
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC

class GenerateDdlFromConsoleDialog(
    private val project: Project
) : DiffChangeLogCreationDialog(project) {

    init {
        title = EntityResourceBundle.message("generate.ddl.by.entities")
    }

    override fun createCenterPanel(): JComponent {
        val labelConstraints = CC()
        // The field fills the rest of the row and then wraps, so each label and field pair forms
        // one row.
        val fieldConstraints = CC().growX().width("100%").wrap()
        // Separators and the notice span every column, so each one takes a full row.
        val separatorConstraints = CC().spanX().growX()
        // Column 0 grows and is sized at 50%. Column 2 is also marked to grow.
        val ac = AC().index(0).grow().size("50%").index(2).grow()
        val panel = StudioMigPanel(columnConstraints = ac)

        // information about the database not being synchronized
        val infoLabel = JEditorPane().apply {
            editorKit = HTMLEditorKitBuilder.simple()
            isEditable = false
            isOpaque = false
            border = null
            margin = JBUI.emptyInsets()
            text = LiquibaseResourceBundle.message("db.not.synchronized")
        }

        // Both fields are set up before they are added to the panel.
        initDbField(targetDbField)
        sourceModelField.init()

        // ui items
        panel.add(infoLabel, separatorConstraints)

        panel.add(TitledSeparator(EntityResourceBundle.title("entities")), separatorConstraints)
        panel.add(JBLabel(EntityResourceBundle.title("EntityPropertiesPanel.persistenceUnit")), labelConstraints)
        panel.add(sourceModelField, fieldConstraints)
        panel.add(JBLabel(EntityResourceBundle.title("source.scope")), labelConstraints)
        panel.add(diffScopeComboBox, fieldConstraints)

        panel.add(TitledSeparator(EntityResourceBundle.title("database")), separatorConstraints)
        panel.add(JBLabel(EntityResourceBundle.title("db.connection")), labelConstraints)
        panel.add(targetDbField, fieldConstraints)
        // The listener updates the checkbox whenever the chosen connection changes.
        targetDbField.field.addActionListener(TargetDbActionListener())
        // An empty label fills the label column so that the checkbox lines up under the fields.
        panel.add(JBLabel(), labelConstraints)
        panel.add(defaultDbConnectionCheckBox, fieldConstraints)
        // Called last, once every field has been added to the panel.
        applySettingsValues()

        return panel
    }

    /**
     * This pair fixes the direction of the diff: the model is the source and the database is the
     * target.
     */
    override val sourceDiffType: DiffType
        get() = DiffType.MODEL
    override val targetDiffType: DiffType
        get() = DiffType.DB

    inner class TargetDbActionListener : ActionListener {

        override fun actionPerformed(e: ActionEvent?) {
            // Nothing needs to change while the checkbox is hidden.
            if (!defaultDbConnectionCheckBox.isVisible) return

            val selectedDb = getTargetDbValue()
            val selectedPersistenceUnitName = persistenceUnitName
            // A missing unit or connection clears the box, so it never keeps a stale tick.
            if (selectedPersistenceUnitName == null || selectedDb == null) {
                defaultDbConnectionCheckBox.isSelected = false
                return
            }

            // check the box if the selected connection is the persistence unit's default one
            val defaultDb = dataSourceConfig.findDbConnectionIdByPersistenceUnitName(selectedPersistenceUnitName)
            // The comparison is by connection id. If no default is found for the unit, the box is
            // unchecked unless the selected id is also null.
            val isDefaultDbSelected = defaultDb == selectedDb.id
            defaultDbConnectionCheckBox.isSelected = isDefaultDbSelected
        }
    }

}
