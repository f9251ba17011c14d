/*
 * Builds a settings page that edits the project's Hibernate Envers options held in
 * HibernateEnversManager's state. createComponent wires listeners and lays out the fields,
 * loadFromState fills them, and saveToState writes them back. A "use Spring properties" checkbox
 * switches the fields between two sources. One is the stored state, which can be edited. The other
 * is the Spring Envers properties from EnversService, which are shown read-only. Each checkbox
 * change sets isModified, and text fields report edits through the inherited documentListener.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampjpb.config.HibernateEnversManager
import com.telsaria.ampjpb.config.HibernateEnversState
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.audit.EnversProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.service.EnversService
import com.telsaria.ampjpb.ui.StudioForm
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

/**
 * Настройки для Hibernate Envers, вся работа с настройками происходит в [HibernateEnversManager]
 */
class HibernateEnversConfigurable(val project: Project): StateConfigurable<HibernateEnversState>(project), SearchableConfigurable {

    /**
     * getId and getDisplayName return these two values, and the display name is fixed text while
     * the field labels come from resource bundles.
     */
    companion object {
        val ID = "com.telsaria.ampjpb.ui.settings.db.HibernateEnversConfigurable"
        val DISPLAY_NAME = "Hibernate Envers"
    }

    /**
     * Resolved once when the page is created; getState returns this manager's state, which
     * loadFromState(Boolean) reads whenever the Spring checkbox is off.
     */
    private val hibernateEnversManager = HibernateEnversManager.getInstance(project)

    private val useSpringPropertiesField = JBCheckBox(LiquibaseResourceBundle.message("envers.use.spring.properties"))
    private val tablePrefixField = JBTextField()
    private val tableSuffixField = JBTextField()
    private val revisionFieldNameField = JBTextField()
    private val revisionTypeFieldNameField = JBTextField()
    private val defaultSchemaField = JBTextField()
    private val auditVersionField = JBCheckBox(LiquibaseResourceBundle.message("envers.audit.version"))
    private val trackEntitiesChangedField = JBCheckBox(LiquibaseResourceBundle.message("envers.track.entities.changed"))
    private val globalWithModifiedFlagField = JBCheckBox(LiquibaseResourceBundle.message("envers.global.with.modified.flag"))
    private val modifiedFlagSuffixField = JBTextField()

    override fun createComponent(): JComponent {
        // Toggling reloads every field from the newly chosen source without touching stored state.
        // Turning the checkbox off therefore shows the stored values again, and any unsaved edits
        // in the fields are replaced.
        useSpringPropertiesField.addItemListener {
            isModified = true
            loadFromState(useSpringPropertiesField.isSelected)
        }
        tablePrefixField.document.addDocumentListener(documentListener)
        tableSuffixField.document.addDocumentListener(documentListener)
        revisionFieldNameField.document.addDocumentListener(documentListener)
        revisionTypeFieldNameField.document.addDocumentListener(documentListener)
        defaultSchemaField.document.addDocumentListener(documentListener)
        auditVersionField.addItemListener {
            isModified = true
        }
        trackEntitiesChangedField.addItemListener {
            isModified = true
        }
        // The suffix is editable only while custom settings are used and the global modified flag
        // is ticked; for example, Spring off with the flag unticked leaves it disabled.
        globalWithModifiedFlagField.addItemListener {
            isModified = true
            modifiedFlagSuffixField.isEnabled = !useSpringPropertiesField.isSelected && globalWithModifiedFlagField.isSelected
        }
        modifiedFlagSuffixField.document.addDocumentListener(documentListener)

        // A fresh EnversProperties supplies the defaults that each text field shows as placeholder
        // text while it is empty.
        val defaultProperties = EnversProperties()
        initEmptyText(tablePrefixField, defaultProperties.auditTablePrefix)
        initEmptyText(tableSuffixField, defaultProperties.auditTableSuffix)
        initEmptyText(revisionFieldNameField, defaultProperties.revisionFieldName)
        initEmptyText(revisionTypeFieldNameField, defaultProperties.revisionTypeFieldName)
        initEmptyText(defaultSchemaField, defaultProperties.defaultSchema)
        initEmptyText(modifiedFlagSuffixField, defaultProperties.modifiedFlagSuffix)

        return StudioForm()
                .addComponent(useSpringPropertiesField)
                .addLabeledComponent(LiquibaseResourceBundle.title("audit.table.prefix"), tablePrefixField)
                .addLabeledComponent(LiquibaseResourceBundle.title("audit.table.suffix"), tableSuffixField)
                .addLabeledComponent(LiquibaseResourceBundle.title("envers.revision.field.name"), revisionFieldNameField)
                .addLabeledComponent(LiquibaseResourceBundle.title("envers.revision.type.field.name"), revisionTypeFieldNameField)
                .addLabeledComponent(LiquibaseResourceBundle.title("envers.default.schema"), defaultSchemaField)
                .addComponent(auditVersionField)
                .addComponent(trackEntitiesChangedField)
                .addComponent(globalWithModifiedFlagField)
                .addLabeledComponent(LiquibaseResourceBundle.title("envers.modified.flag.suffix"), modifiedFlagSuffixField)
    }

    private fun initEmptyText(field: JBTextField, defaultProp: String?) {
        // A null or blank default reads as "<empty>", so a blank default schema shows "Use by
        // default: <empty>".
        field.emptyText.text = "Use by default: ${if (defaultProp.isNullOrBlank()) "<empty>" else defaultProp}"
    }

    override fun getId(): String = ID

    override fun getDisplayName(): String = DISPLAY_NAME

    override fun getState(): HibernateEnversState = hibernateEnversManager.state

    override fun loadFromState(state: HibernateEnversState) {
        val useSpringProperties = state.useSpringProperties
        useSpringPropertiesField.isSelected = useSpringProperties

        // The checkbox's item listener runs only when the selection actually changes, so this
        // explicit call fills the fields even when the stored flag already matched the checkbox.
        loadFromState(useSpringProperties)
    }

    private fun loadFromState(useSpringProperties: Boolean) {
        // Both sources expose the same property names, so the single block below fills the form
        // from either one.
        val usedState = if (useSpringProperties) {
            EnversService.getInstance(project).springEnversProperties
        } else {
            state
        }

        // With Spring properties every control is disabled, so the form shows those values
        // read-only.
        tablePrefixField.isEnabled = !useSpringProperties
        tablePrefixField.text = usedState.auditTablePrefix
        tableSuffixField.isEnabled = !useSpringProperties
        tableSuffixField.text = usedState.auditTableSuffix
        revisionFieldNameField.isEnabled = !useSpringProperties
        revisionFieldNameField.text = usedState.revisionFieldName
        revisionTypeFieldNameField.isEnabled = !useSpringProperties
        revisionTypeFieldNameField.text = usedState.revisionTypeFieldName
        defaultSchemaField.isEnabled = !useSpringProperties
        defaultSchemaField.text = usedState.defaultSchema
        auditVersionField.isEnabled = !useSpringProperties
        auditVersionField.isSelected = usedState.isAuditVersion
        trackEntitiesChangedField.isEnabled = !useSpringProperties
        trackEntitiesChangedField.isSelected = usedState.trackEntitiesChanged
        globalWithModifiedFlagField.isEnabled = !useSpringProperties
        globalWithModifiedFlagField.isSelected = usedState.globalWithModifiedFlag
        // Same rule as the global-flag listener in createComponent, applied here to the loaded
        // value.
        modifiedFlagSuffixField.isEnabled = !useSpringProperties && usedState.globalWithModifiedFlag
        modifiedFlagSuffixField.text = usedState.modifiedFlagSuffix
    }

    override fun saveToState(state: HibernateEnversState) {
        // The Spring flag is always stored, but the other values are stored only while it is off.
        // Custom values kept in the state therefore survive while Spring properties are displayed,
        // and the displayed Spring values are never copied into the state.
        state.useSpringProperties = useSpringPropertiesField.isSelected

        if (!useSpringPropertiesField.isSelected) {
            // Empty text becomes null, matching the "Use by default" placeholder; only the empty
            // string is dropped, so a field holding a single space keeps it.
            state.auditTablePrefix = tablePrefixField.text.takeIf { it.isNotEmpty() }
            state.auditTableSuffix = tableSuffixField.text.takeIf { it.isNotEmpty() }
            state.revisionFieldName = revisionFieldNameField.text.takeIf { it.isNotEmpty() }
            state.revisionTypeFieldName = revisionTypeFieldNameField.text.takeIf { it.isNotEmpty() }
            state.defaultSchema = defaultSchemaField.text.takeIf { it.isNotEmpty() }
            state.isAuditVersion = auditVersionField.isSelected
            state.trackEntitiesChanged = trackEntitiesChangedField.isSelected
            state.isAuditVersion = auditVersionField.isSelected
            state.globalWithModifiedFlag = globalWithModifiedFlagField.isSelected
            state.modifiedFlagSuffix = modifiedFlagSuffixField.text.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Help topic opened from this settings page.
     */
    override fun getHelpTopic(): String = JpaHelpConstants.Jboss.hibernateEnvers
}
