/*
 * Shows Flyway migration naming options and the use-without-dependency flag in a form, backed by
 * the project's DatabaseMigrationState. The state object is fetched once, when the configurable is
 * built. The inherited StateConfigurable uses it through getState, saveToState and loadFromState.
 * createComponent attaches the inherited change listeners to every field, so editing any of them
 * feeds the modified check. Text is trimmed on save but written back unchanged on load.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.help.helpUrlWithoutPrefix
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JCheckBox
import javax.swing.JComponent

class FlywayConfigurable(val project: Project) : StateConfigurable<DatabaseMigrationState>(project) {

    companion object {

        val ID = "com.telsaria.ampjpb.ui.settings.db.FlywayConfigurable"

        val DISPLAY_NAME = "Flyway"

    }

    /**
     * Holds a reference to the config's state, captured when the configurable is built, rather
     * than a copy.
     */
    private val state = DatabaseMigrationConfig.getInstance(project).state

    private val prefixField: JBTextField = JBTextField()
    private val versionPatternField: FlywayVersionPatternField = FlywayVersionPatternField()
    private val separatorField: JBTextField = JBTextField()
    private val descriptionField: JBTextField = JBTextField()
    private val useFlywayField: JCheckBox = JCheckBox(FlywayResourceBundle.message("use.flyway.without.dependency"))

    override fun createComponent(): JComponent {

        // The three text fields use document listeners, so each keystroke counts as a change,
        // while the checkbox reports a change through its action listener.
        prefixField.document.addDocumentListener(documentListener)
        versionPatternField.document.addDocumentListener(documentListener)
        separatorField.document.addDocumentListener(documentListener)
        descriptionField.document.addDocumentListener(documentListener)
        useFlywayField.addActionListener(modifyListener)

        val formPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(FlywayResourceBundle.title("migration.prefix"), prefixField)
                .addLabeledComponent(SettingsResourceBundle.title("version.pattern"),
                        wrapToVelocityHelpPanel(versionPatternField,
                                helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.flywaySettings)))
                .addLabeledComponent(FlywayResourceBundle.title("migration.separator"), separatorField)
                .addLabeledComponent(FlywayResourceBundle.title("migration.description"), descriptionField)
                .addComponent(useFlywayField)
                .panel

        // The form goes in the top slot of a border layout panel, so it keeps its preferred height
        // instead of stretching to fill the dialog.
        return BorderLayoutPanel()
                .addToTop(formPanel)
    }

    override fun getDisplayName(): String {
        return DISPLAY_NAME
    }

    override fun getState(): DatabaseMigrationState {
        return this.state;
    }

    override fun saveToState(state: DatabaseMigrationState) {
        // Trims leading and trailing whitespace, so entering "  V " stores "V"; the checkbox is
        // copied as is.
        state.flywayMigrationPrefix = this.prefixField.text.trim()
        state.flywayVersionPattern = this.versionPatternField.text.trim()
        state.flywayMigrationSeparator = this.separatorField.text.trim()
        state.flywayMigrationDescription = this.descriptionField.text.trim()
        state.useFlywayForce = this.useFlywayField.isSelected
    }

    override fun loadFromState(state: DatabaseMigrationState) {
        // Values are placed in the fields without trimming, so text saved through saveToState
        // comes back exactly as stored.
        this.prefixField.text = state.flywayMigrationPrefix
        this.versionPatternField.text = state.flywayVersionPattern
        this.separatorField.text = state.flywayMigrationSeparator
        this.descriptionField.text = state.flywayMigrationDescription
        this.useFlywayField.isSelected = state.useFlywayForce
    }

    override fun getHelpTopic(): String {
        return JpaHelpConstants.PluginDoc.flywaySettings
    }
}
