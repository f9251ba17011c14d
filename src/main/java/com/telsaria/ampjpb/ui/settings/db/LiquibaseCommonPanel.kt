/*
 * Builds the Liquibase settings form and moves values between it and the project's migration
 * state. Text fields, a file-type combo, a rollback checkbox, four changelog template fields, a
 * database-type panel and a changeset-templates panel are stacked in a FormBuilder placed at the
 * top of a BorderLayout. Each input has a listener that sets the inherited modified flag, so the
 * settings dialog knows there are unsaved changes. loadFromState copies DatabaseMigrationState and
 * the project-level author into the widgets, and saveToState writes them back trimmed. saveToState
 * also publishes a structure-view update when the Liquibase version switches between set and
 * unset.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.ui.structure.StructureViewUpdateTrigger
import com.telsaria.ampintellij.util.deprecated.AmplicodeCommentLabel
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.liquibase.JpaLiquibaseModelObjectFactoryBean
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactoryBean
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.entity.SGroupCombo
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.BorderLayout

import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

internal class LiquibaseCommonPanel(project: Project) : LiquibasePanel(project) {
    private val liquibaseVersionField = JBTextField()
    private val liquibaseAuthorField = JBTextField()
    private val liquibaseTypeField = ComboBox<LiquibaseFileType>()
    private val liquibaseRollbackField = JBCheckBox(
            SettingsResourceBundle.message("changeSet.addRollback")
    )
    private val mainChangelogDirField = JBTextField()
    private val mainChangelogNameField = JBTextField()
    private val secondaryChangelogDirField = JBTextField()
    private val secondaryChangelogNameField = JBTextField()

    /**
     * Both panels are assigned in init before any listener or load/save call can use them.
     */
    private lateinit var dbTypeCheckBoxPanel: DbTypeSelectionPanel
    private lateinit var liquibaseChangesetTemplatesPanel: LiquibaseChangesetTemplatesPanel
    /**
     * Fetched once at construction; loadFromState and saveToState read and write this same state
     * object.
     */
    val state: DatabaseMigrationState = DatabaseMigrationConfig.getInstance(project).state

    init {
        layout = BorderLayout()
        liquibaseVersionField.document.addDocumentListener(documentListener)
        liquibaseAuthorField.document.addDocumentListener(documentListener)
        mainChangelogNameField.document.addDocumentListener(documentListener)
        mainChangelogDirField.document.addDocumentListener(documentListener)

        // The file-type choices come from the registered ChangeLogWriterEP writers, and distinct
        // keeps one entry when several writers support the same type.
        val writteners = ChangeLogWriterEP.getAll(project)
        val supportedFileType = writteners.map { it.supportedFileType() }.distinct().toTypedArray()
        liquibaseTypeField.model = DefaultComboBoxModel(supportedFileType)
        // Any selection change marks the panel modified, including the one made by loadFromState,
        // but reset clears the flag again after loading.
        liquibaseTypeField.addItemListener { modified = true }

        liquibaseRollbackField.addItemListener { modified = true }
        secondaryChangelogDirField.document.addDocumentListener(documentListener)
        secondaryChangelogNameField.document.addDocumentListener(documentListener)

        dbTypeCheckBoxPanel = DbTypeSelectionPanel(columnComponentCount = 2)
        dbTypeCheckBoxPanel.border = IdeBorderFactory.createTitledBorder(
            SettingsResourceBundle.message("liquibase.db.types"),
            false,
            JBUI.insetsTop(JBUI.scale(4))
        )
        liquibaseChangesetTemplatesPanel = LiquibaseChangesetTemplatesPanel(project)

        val form = FormBuilder.createFormBuilder()
                .addLabeledComponent(SettingsResourceBundle.title("liquibase.version"), wrapLiquibaseVersionFieldIfNeed())
                .addLabeledComponent(SettingsResourceBundle.title("changeSet.author"), liquibaseAuthorField)
                .addLabeledComponent(SettingsResourceBundle.title("changeSet.fileType"), liquibaseTypeField)
                .addComponent(liquibaseRollbackField)
                .addComponent(createChangeLogTemplatePanel())
                .addComponent(dbTypeCheckBoxPanel)
                .addComponent(liquibaseChangesetTemplatesPanel)

        // Changes inside the sub-panels reach the same modified flag through modifyListener.
        dbTypeCheckBoxPanel.addActionListener(modifyListener)
        liquibaseChangesetTemplatesPanel.addActionListener(modifyListener)

        add(form.panel, BorderLayout.NORTH)

    }

    /**
     * Evaluated only once, while the constructor builds the form, so the hint does not appear or
     * disappear later unless the panel is created again.
     */
    private fun wrapLiquibaseVersionFieldIfNeed() : JComponent {
        val detectedLiquibaseVersion= LiquibaseCommandManager.getInstance(project).findAutoDetectLiquibaseVersion()
        if(detectedLiquibaseVersion==null && state.liquibaseVersion==null){
            // show the hint only when no version is auto-detected or configured
            val panel = BorderLayoutPanel()
            panel.addToCenter(liquibaseVersionField)
            val label = AmplicodeCommentLabel.createCommentComponent("Specify the version explicitly to activate the liquibase functionality", true)
            label.border = JBUI.Borders.emptyLeft(5)
            panel.addToBottom(label)
            return panel
        }
        return liquibaseVersionField
    }

    /**
     * Groups the primary and secondary changelog directory and name fields under one titled
     * border, each passed through wrapToVelocityHelpPanel first.
     */
    private fun createChangeLogTemplatePanel(): JPanel {
        val changeLogParentPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(SettingsResourceBundle.title("primary.changelog.dir"), wrapToVelocityHelpPanel(mainChangelogDirField))
                .addLabeledComponent(SettingsResourceBundle.title("primary.changelog.name"), wrapToVelocityHelpPanel(mainChangelogNameField))
                .addLabeledComponent(SettingsResourceBundle.title("secondary.changelog.dir"), wrapToVelocityHelpPanel(secondaryChangelogDirField))
                .addLabeledComponent(SettingsResourceBundle.title("secondary.changelog.name"), wrapToVelocityHelpPanel(secondaryChangelogNameField))
                .panel
        changeLogParentPanel.border = IdeBorderFactory.createTitledBorder(
                SettingsResourceBundle.message("liquibase.changelog.templates"),
                false,
                JBUI.insetsTop(JBUI.scale(4))
        )
        return changeLogParentPanel
    }

    /**
     * Setting text here fires the document listeners and marks the panel modified, so it relies on
     * reset to clear the flag afterwards.
     */
    override fun loadFromState() {
        mainChangelogDirField.text = state.mainChangeLogDir
        mainChangelogNameField.text = state.mainChangeLogName
        secondaryChangelogDirField.text = state.secondaryChangeLogDir
        secondaryChangelogNameField.text = state.secondaryChangeLogName
        liquibaseVersionField.text = state.liquibaseVersion
        val autoDetectLiquibaseVersion=LiquibaseCommandManager.getInstance(project).findAutoDetectLiquibaseVersion()
        // The placeholder shows only while the field is empty: either the library-not-found
        // message or "Auto-detect version: 4.20" when a version such as 4.20 was detected.
        liquibaseVersionField.emptyText.text=if(autoDetectLiquibaseVersion==null) SettingsResourceBundle.message("SettingsPage.liquibase.libraryNotFound") else "Auto-detect version: ${autoDetectLiquibaseVersion}"
        val projectUserState = JpaBuddyIdeaProjectConfig.getInstance(project)
        // The author is read from the project-level JpaBuddyIdeaProjectConfig rather than from the
        // migration state, and saveToState writes it back there.
        liquibaseAuthorField.text = projectUserState.liquibaseAuthor
        liquibaseTypeField.item = state.liquibaseFileType
        liquibaseRollbackField.isSelected = state.isCreateRollback
        // The placeholder shows the fallback author while the field is blank.
        liquibaseAuthorField.emptyText.text = getDefaultChangeSetAuthor()
        // Only database entries whose isEnabled is true become selected checkboxes.
        val databases = state.databaseInfos.filter { it.isEnabled }.map { it.dbmsId }
        dbTypeCheckBoxPanel.setSelectedDbIds(databases)
        liquibaseChangesetTemplatesPanel.loadFromState()
    }


    /**
     * Renders a naming-strategy choice whose value is a fully qualified class name, or null for
     * the default.
     */
    class NameStrategyRender(val project: Project) : ColoredListCellRenderer<SGroupCombo.ListItem<String?>>() {
        override fun customizeCellRenderer(list: JList<out SGroupCombo.ListItem<String?>>,
                                           value: SGroupCombo.ListItem<String?>?,
                                           index: Int,
                                           selected: Boolean,
                                           hasFocus: Boolean) {
            if (value != null && value.value != null) {
                val className = value.value!!
                // For example, "com.example.MyStrategy" is shown as "MyStrategy" followed by "
                // com.example" in gray.
                append(ClassUtil.extractClassName(className))
                append(" " + ClassUtil.extractPackageName(className), SimpleTextAttributes.GRAY_ATTRIBUTES)
            } else {
                // A null item or a null value shows the default strategy instead; the cast throws
                // if the factory bean is not a JpaLiquibaseModelObjectFactoryBean.
                append(
                    "Use ${(LiquibaseModelObjectFactoryBean.getInstance(project) as JpaLiquibaseModelObjectFactoryBean).getDefaultNamingStrategy()} by default",
                    SimpleTextAttributes.GRAYED_ATTRIBUTES
                )
            }
        }
    }

    /**
     * A user name of "dev" gives "dev (generated)"; a null or empty user.name gives
     * "diff-generated".
     */
    private fun getDefaultChangeSetAuthor(): String {
        val property = System.getProperty("user.name")
        return if (StringUtil.isEmpty(property)) "diff-generated" else "$property (generated)"
    }

    override fun saveToState() {
        // The sub-panels commit their own parts of the state before the plain fields are written.
        dbTypeCheckBoxPanel.commit(state)
        liquibaseChangesetTemplatesPanel.saveToState()
        state.mainChangeLogDir = mainChangelogDirField.text.trim()
        // The last selected directory is overwritten with the same trimmed primary changelog
        // directory.
        state.lastSelectedDirectory = mainChangelogDirField.text.trim()
        state.mainChangeLogName = mainChangelogNameField.text.trim()
        state.secondaryChangeLogDir = secondaryChangelogDirField.text.trim()
        state.secondaryChangeLogName = secondaryChangelogNameField.text.trim()
        state.liquibaseFileType = liquibaseTypeField.item
        state.isCreateRollback = liquibaseRollbackField.isSelected
        val newLiquibaseVersion=if(liquibaseVersionField.text.isBlank()) null else liquibaseVersionField.text
        // Publishes only when the version toggles between empty and non-empty: null to "4.20"
        // publishes, but "4.20" to "4.21" does not. It must run before the state is updated,
        // because it compares against the old value.
        if(newLiquibaseVersion!=state.liquibaseVersion && (StringUtil.isEmpty(newLiquibaseVersion) || StringUtil.isEmpty(state.liquibaseVersion))){
            project.messageBus.syncPublisher(StructureViewUpdateTrigger.TOPIC).update()
        }
        state.liquibaseVersion = if(liquibaseVersionField.text.isBlank()) null else liquibaseVersionField.text
        val projectUserState = JpaBuddyIdeaProjectConfig.getInstance(project)
        projectUserState.liquibaseAuthor = liquibaseAuthorField.text.trim()
    }
}
