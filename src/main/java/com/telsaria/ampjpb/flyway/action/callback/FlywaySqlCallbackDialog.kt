/*
 * Dialog for creating a Flyway SQL callback file. Its base name is the selected event's id,
 * optionally followed by the configured migration separator and a description, with extension
 * "sql". The target directory is read from and saved to JpaBuddyIdeaProjectConfig.flywayDirectory.
 * `initFormBuilder` creates the event field that `doValidate`, `validateFileName` and
 * `getFileNameWithoutExt` all depend on. Validation requires an event and then checks the file
 * name, the directory path and whether the file already exists.
 */
package com.telsaria.ampjpb.flyway.action.callback

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.isValidPath
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.flyway.FlywayCallbackEvent
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.CreationSourceFileDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.util.PathUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.JComponent

class FlywaySqlCallbackDialog(
    project: Project,
    directoryPath: String,
    selectedResourcesDir: PsiDirectory?
) : CreationSourceFileDialog(project, directoryPath, selectedResourcesDir) {

    /**
     * Created in initFormBuilder. Any method reading it before the form is built throws.
     */
    private lateinit var callbackEventField: CallbackEventField

    init {
        title = FlywayResourceBundle.message("flyway.sql.callback")
    }

    override fun getLastSelectedDirectoryPath(): String? {
        return JpaBuddyIdeaProjectConfig.getInstance(project).flywayDirectory
    }

    override fun saveSettings() {
        val config = JpaBuddyIdeaProjectConfig.getInstance(project)
        // The trim predicate strips every character at or below space, including control
        // characters, not just whitespace.
        config.flywayDirectory = directoryField.text.trim { it <= ' ' }
    }

    override fun getInitFileName(completedDirectory: PsiDirectory?): String {
        // The description starts empty, so the initial file name is just the event id once an
        // event is picked.
        return ""
    }

    override fun getFileExt(): String {
        return "sql"
    }

    override fun doValidate(): ValidationInfo? {
        if (callbackEventField.singleCallback == null) {
            return ValidationInfo(
                MainResourceBundle.message("field.required", FlywayResourceBundle.message("callback.event")),
                callbackEventField
            )
        }
        return validateFileName()
    }

    override fun createCenterPanel(): JComponent? {
        val component = super.createCenterPanel() ?: return null
        // Placing the form at the top of a BorderLayoutPanel keeps its natural height. The width
        // is fixed at 500 while the preferred height is kept.
        return BorderLayoutPanel().also {
            it.addToTop(component)
            it.preferredSize = Dimension(500, it.preferredSize.height)
        }
    }

    override fun initFormBuilder(formBuilder: FormBuilder) {
        // SQL callbacks offer every FlywayCallbackEvent, whereas the Java dialog offers only
        // javaValues().
        callbackEventField = CallbackEventField(project, FlywayCallbackEvent.values().toList())
        formBuilder
            .addLabeledComponent(LiquibaseResourceBundle.title("source.root"), sourceRootField)
            .addLabeledComponent(LiquibaseResourceBundle.title("directory"), directoryField)
            .addLabeledComponent(FlywayResourceBundle.title("callback.event"), callbackEventField)
            .addLabeledComponent(LiquibaseResourceBundle.title("description"), fileNameField)
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return callbackEventField
    }

    /**
     * Checks run in order: file-name syntax, then directory path, then existence. The first
     * failure wins, so the existence check only runs on a valid name and path.
     */
    private fun validateFileName(): ValidationInfo? {
        val fileName = getFileNameWithoutExt()
        if (!PathUtil.isValidFileName(fileName)) {
            return ValidationInfo(MainResourceBundle.message("Validation.file.name"), fileNameField)
        }
        if (!File(directoryField.text).isValidPath()) {
            return ValidationInfo(MainResourceBundle.message("Validation.directory.path"), directoryField.textField)
        }
        val changeLogPath = Paths.get(directoryField.directory, "$fileName.${getFileExt()}")
        // The error is attached to the event field because the event id starts the file name, so
        // picking another event is the usual way to resolve a clash.
        if (Files.exists(changeLogPath)) {
            return ValidationInfo(
                FlywayResourceBundle.message("Validation.callbackFileExists"),
                callbackEventField
            )
        }
        return null
    }

    override fun getFileNameWithoutExt(): String {
        val selectedCallback = callbackEventField.singleCallback
        val description = fileNameField.text
        if (selectedCallback == null) {
            return description
        }
        // A blank description yields just the id. Otherwise, for id E and description "audit", the
        // result is E + separator + "audit", with the separator read from DatabaseMigrationConfig.
        if (description.isNullOrBlank()) {
            return selectedCallback.id
        }
        val dbMigrationState = DatabaseMigrationConfig.getInstance(project).state
        return selectedCallback.id + dbMigrationState.flywayMigrationSeparator + description
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.sqlCallbacks
    }
}
