/*
 * Shows a form for running a Liquibase update, with fields for the root changelog, the database
 * connection, optional contexts and labels, and the log level. createCenterPanel builds the fields
 * and prefills them from project config, and doValidate checks them. The Update and Show SQL
 * buttons carry UPDATE_DB_CODE and SHOW_SQL_CODE as exit codes and save the choices back to config
 * first. Callers then read the public getters, which query the live fields, so the panel must
 * exist before they are read.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.LogLevel
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogField
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiFile
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * A given forceLiquibaseChangeLogFile overrides the changelog field, disables it and is never
 * saved to config. A given initDataStore replaces the saved connection as the starting choice.
 */
class LiquibaseUpdateDialog(project: Project, val forceLiquibaseChangeLogFile: PsiFile? = null, private val initDataStore: DataStore? = null) :
    HDialogWrapper(project) {
    companion object {
        /**
         * These exit codes tell the caller which run button ended the dialog.
         */
        const val UPDATE_DB_CODE = 2
        const val SHOW_SQL_CODE = 3
    }

    /**
     * This must stay above the init block. init() calls createCenterPanel, which reads this
     * config, and a property declared later would still be null at that point.
     */
    val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)

    init {
        title = LiquibaseResourceBundle.message("liquibase.update")
        init()
    }

    private lateinit var changeLogField: ChangeLogField
    private lateinit var dataStoreField: DataSourceField
    private lateinit var contextField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var labelsField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var logLevelField: ComboBox<LogLevel?>

    /**
     * The forced file wins. Otherwise this is the field's resolution of its typed path, which
     * doValidate treats as invalid when null.
     */
    val changeLogFile: PsiFile?
        get() = forceLiquibaseChangeLogFile ?: changeLogField.changeLogFile

    override fun createCenterPanel(): JComponent? {
        changeLogField = ChangeLogField(project)
        val changeLogTextField = changeLogField.textField
        changeLogField.createFileTextField()
        if (changeLogTextField is ComponentWithEmptyText) {
            changeLogTextField.emptyText.text = LiquibaseResourceBundle.message("changelog.field.empty.text")
        }
        changeLogField.setText(getInitChangeLogPath())
        changeLogField.isEnabled = forceLiquibaseChangeLogFile == null
        dataStoreField = DataSourceField(project).apply {
            initItems(initDataStore)
        }
        // A saved connection is restored only when the caller supplied no starting data store.
        if (initDataStore == null) {
            dataStoreField.selectByDataSourceId(projectConfig.updateDbConnectionName)
        }

        val searchHelper = LiquibaseSearchHelper.getInstance(project)
        contextField = TextFieldWithAutoCompletionWithPopupButton(project).apply {
            setAutoCompletionItems(searchHelper.findAllContexts())
        }
        labelsField = TextFieldWithAutoCompletionWithPopupButton(project).apply {
            setAutoCompletionItems(searchHelper.findAllLabels())
        }
        logLevelField = ComboBox<LogLevel?>().apply {
            // The leading null entry lets the log level stay unset, and a null saved level selects
            // it.
            addItem(null)
            LogLevel.values().forEach {
                addItem(it)
            }
            selectedItem = projectConfig.updateLogLevel
        }


        return FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.title("root.changelog.file"), changeLogField)
            .addLabeledComponent(EntityResourceBundle.title("db.connection"), dataStoreField, )
            .addLabeledComponent(LiquibaseResourceBundle.title("context"), contextField)
            .addLabeledComponent(LiquibaseResourceBundle.title("labels"), labelsField)
            .addLabeledComponent(LiquibaseResourceBundle.title("log.level"), logLevelField)
            .panel.apply {
                // The width is fixed at 600 pixels while the form keeps its natural height.
                preferredSize = Dimension(600, preferredSize.height)
            }
    }

    private fun getInitChangeLogPath(): String {
        if (forceLiquibaseChangeLogFile != null) {
            // Don't keep this path in project config
            return forceLiquibaseChangeLogFile.virtualFile.path
        }
        // Fallbacks run in order: the saved non-blank path, the Spring property's changelog path,
        // the Spring path of the default master file, then an empty string.
        projectConfig.updateChangeLogPath.takeIf { !it.isNullOrBlank() }?.let {
            return it
        }

        val liquibaseManager = LiquibaseManager.getInstance(project)
        return liquibaseManager.findMainChangeLogSpringPropertyPath()
            ?: liquibaseManager.getSpringChangeLogPath("db/changelog/db.changelog-master.yaml")
            ?: ""
    }

    /**
     * Only the first problem is reported, checked in this order: a blank path, a path that does
     * not resolve, then a missing connection. A null result means the form is valid.
     */
    override fun doValidate(): ValidationInfo? {
        // The raw text is read so that an empty path is told apart from a non-blank one that fails
        // to resolve.
        val changeLogPath = (changeLogField.childComponent as JTextField).text
        if (changeLogPath.isNullOrBlank()) {
            return ValidationInfo(
                MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("root.changelog.file")),
                changeLogField
            )
        }
        if (changeLogFile == null) {
            return ValidationInfo(LiquibaseResourceBundle.message("invalid.update.change.log.file"), changeLogField)
        }
        if (dataStoreField.field.getSelectedItemTyped<DataStore>() == null) {
            return JpbUiUtil.createValidationInfo(
                MainResourceBundle.message("field.required", EntityResourceBundle.message("db.connection")), dataStoreField.field
            )
        }
        return null
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return dataStoreField
    }

    /**
     * This reads the current selection on each access and casts it, so it applies only when the
     * selected store is an AbstractRdbmsStore.
     */
    val dbProperties: DbProperties
        get() = (dataStore as AbstractRdbmsStore).dbProperties

    val dataStore: DataStore?
        get() {
            return dataStoreField.field.getSelectedItemTyped<DataStore>()
        }



    /**
     * Blank input becomes null, so the option can be omitted instead of passed as an empty value.
     */
    val contexts: String?
    get() = contextField.text.takeUnless { it.isBlank() }

    val labels: String?
    get() = labelsField.text.takeUnless { it.isBlank() }

    val logLevel: LogLevel?
        get() = logLevelField.getSelectedItemTyped<LogLevel>()

    override fun createActions(): Array<Action?> {
        val updateAction = BaseUpdateAction("Update", UPDATE_DB_CODE)
        // Update is the default button, so Enter triggers it.
        updateAction.putValue(DialogWrapper.DEFAULT_ACTION, true)
        return arrayOf(
            updateAction,
            BaseUpdateAction("Show SQL", SHOW_SQL_CODE),
            cancelAction,
            helpAction
        )
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.liquibaseUpdate
    }

    private inner class BaseUpdateAction(name: String, exitCode: Int) :
        SimpleAction(name, exitCode, true) {

        /**
         * Both buttons save the current choices before the base action runs, so the next dialog
         * opens with them. A forced changelog path is not stored, and a selection that is not an
         * AbstractRdbmsStore clears the saved connection name.
         */
        override fun doAction(e: ActionEvent?) {
            if (forceLiquibaseChangeLogFile == null) {
                projectConfig.updateChangeLogPath = changeLogField.getText()
            }
            projectConfig.updateDbConnectionName = (dataStoreField.field.getSelectedItemTyped<Any>() as? AbstractRdbmsStore)?.id
            projectConfig.updateLogLevel = logLevelField.getSelectedItemTyped<LogLevel>()

            super.doAction(e)
        }
    }

}
