/*
 * Dialog for initializing a schema changelog that hosts an InitChangeLogPanel and exposes its
 * choices through ChangeLogCreationInfo. Calling init() in the init block makes DialogWrapper call
 * createCenterPanel, which assigns mainPanel. Every delegating property reads mainPanel, so it
 * must not be used before that point. On OK, a model source with no persistence unit first gets a
 * validation prompt, and then panel settings are saved and the dialog closes.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import java.awt.Dimension
import javax.swing.JComponent

class InitChangeLogDialog(
        project: Project,
        title: String = LiquibaseResourceBundle.message("init.schema.changelog"),
        private val configurePanel: (InitChangeLogPanel) -> Unit = {}
): HDialogWrapper(project), ChangeLogCreationInfo {

    companion object {
        const val DB_CARD_NAME = "db"
        const val MODEL_CARD_NAME = "model"
    }

    val projectConfig: JpaBuddyIdeaProjectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
    // Assigned only in createCenterPanel. Reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var mainPanel: InitChangeLogPanel

    init {
        setTitle(title)
        // Must come after setTitle and after the property initializers above, because it builds
        // the center panel.
        init()
    }

    override fun createCenterPanel(): JComponent {
        mainPanel = InitChangeLogPanel(project)

        mainPanel.preferredSize = Dimension(600, -1)

        // Runs after the panel is built and before it is returned, so callers can adjust it. The
        // default does nothing.
        configurePanel(mainPanel)
        return mainPanel
    }

    override fun getPreferredFocusedComponent(): JComponent
            = mainPanel.sourceDbBtn


    // Always true for this dialog, which marks the creation as an initial changelog.
    override val isInit: Boolean = true

    override val persistenceUnitName: String?
        get() = mainPanel.persistenceUnitName

    override val persistenceUnitModuleName: String?
        get() = mainPanel.persistenceUnitModuleName

    override val diffScope: DiffScope
        get() = mainPanel.diffScope

    override val sourceDbProperties: DbProperties
        get() = mainPanel.sourceDbProperties

    override val sourceDiffType: DiffChangeLogCreationDialog.DiffType
        get() = mainPanel.sourceDiffType

    override val targetDbProperties: DbProperties
        get() = mainPanel.targetDbProperties

    // Validation is delegated entirely to the panel.
    override fun doValidateAll(): MutableList<ValidationInfo> = mainPanel.doValidateAll()

    override fun doOKAction() {
        // Without this check, triggering OK while it is disabled would do nothing.
        if (okAction.isEnabled) {
            val isModelDiffType = sourceDiffType == DiffChangeLogCreationDialog.DiffType.MODEL
            val modelField = mainPanel.sourceModelField
            // A model source needs a persistence unit; ask the user to resolve it first
            if (isModelDiffType && modelField.isSelectedPersistenceUnitEmpty()) {
                val validationDialog = PersistenceUnitValidationDialog(modelField)
                // If the user confirms, the persistence unit list is reloaded and closing
                // continues. If they cancel, the method returns and the dialog stays open.
                if (validationDialog.showAndGet()) {
                    modelField.updatePersistenceUnitItems()
                } else {
                    return
                }
            }

            // Settings are saved only on the successful close path.
            mainPanel.saveSettings()
            close(OK_EXIT_CODE)
        }
    }
}
