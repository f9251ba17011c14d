/*
 * Builds the dialog for creating a new Liquibase changelog file on top of
 * CreationSourceFileDialog, adding a file type picker and an include-to changelog field.
 * createCenterPanel fills both widgets before handing over to the base panel, and initFormBuilder
 * places them in the form with the inherited fields. saveSettings writes the chosen directory,
 * include path and file type back to the project configs that seed these fields next time. The
 * selected type sets the file extension, and getMainChangeLogFile exposes the changelog picked for
 * inclusion.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.CreationSourceFileDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogField
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import javax.swing.JTextField

class ChangeLogCreationDialog(project: Project, directoryPath: String, selectedResourcesDir: PsiDirectory? = null) :
    CreationSourceFileDialog(project, directoryPath, selectedResourcesDir) {

    /**
     * Both lateinit fields are set only in createCenterPanel, so reading them before that call
     * throws.
     */
    private lateinit var fileTypeComboBox: ComboBox<LiquibaseFileType>
    private lateinit var includeChangeLogField: ChangeLogField

    init {
        title = LiquibaseResourceBundle.message("new.liquibase.database.change.log")
    }

    override fun createCenterPanel(): JComponent? {
        // Several writer extensions can support the same type, so distinct keeps one combo entry
        // per file type.
        val fileTypes = ChangeLogWriterEP.getAll(project).map { it.supportedFileType() }.distinct()
        fileTypeComboBox = ComboBox(fileTypes.toTypedArray())
        // Preselects the type stored by the last saveSettings call.
        fileTypeComboBox.selectedItem = getLastSelectedFileType()
        initIncludeChangelogField()

        // Called only after both fields are set, because initFormBuilder reads them.
        return super.createCenterPanel()
    }

    private fun initIncludeChangelogField() {
        includeChangeLogField = ChangeLogField(project)
        val changeLogTextField: JTextField = includeChangeLogField.textField
        includeChangeLogField.createFileTextField();
        // The placeholder hint is set only when the text field supports empty text.
        if (changeLogTextField is ComponentWithEmptyText) {
            changeLogTextField.emptyText.text = LiquibaseResourceBundle.message("changelog.field.empty.text")
        }

        val liquibaseManager = LiquibaseManager.getInstance(project)
        // Fall back to the Spring property, then to the default Spring changelog location
        var lastSelectedIncludeToPath: String? = getLastSelectedIncludeToPath()
        if (lastSelectedIncludeToPath == null) {
            lastSelectedIncludeToPath = liquibaseManager.findMainChangeLogSpringPropertyPath()
            if (lastSelectedIncludeToPath == null) {
                lastSelectedIncludeToPath = liquibaseManager.getSpringChangeLogPath("db/changelog/db.changelog-master.yaml")
                if (lastSelectedIncludeToPath == null) {
                    // An empty string rather than null, so the text field always receives a value.
                    lastSelectedIncludeToPath = ""
                }
            }
        }
        changeLogTextField.text = lastSelectedIncludeToPath
    }

    override fun initFormBuilder(formBuilder: FormBuilder) {
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("source.root"), sourceRootField as JComponent)
            .addLabeledComponent(LiquibaseResourceBundle.title("directory"), directoryField as JComponent)
            .addLabeledComponent(LiquibaseResourceBundle.title("file.name"), fileNameField as JComponent)
            .addLabeledComponent(LiquibaseResourceBundle.title("include.to"), includeChangeLogField as JComponent)
            .addLabeledComponent(LiquibaseResourceBundle.title("file.type"), fileTypeComboBox as JComponent)
    }

    /**
     * Passes the directory path, or null when no directory is given, with an empty list to the
     * helper.
     */
    override fun getInitFileName(completedDirectory: PsiDirectory?): String {
        return LiquibaseHelper.getInstance(project)
            .generateChangeLogName(completedDirectory?.virtualFile?.path, listOf())
    }

    override fun getLastSelectedDirectoryPath(): String? {
        return JpaBuddyIdeaProjectConfig.getInstance(project).liquibaseDirectory
    }

    private fun getLastSelectedFileType(): LiquibaseFileType {
        return DatabaseMigrationConfig.getInstance(project).getState().liquibaseFileType;
    }

    private fun getLastSelectedIncludeToPath(): String? {
        return JpaBuddyIdeaProjectConfig.getInstance(project).includeToChangelogDirectory
    }

    override fun saveSettings() {
        // The trim drops leading and trailing spaces and control characters before the directory
        // is stored.
        JpaBuddyIdeaProjectConfig.getInstance(project).liquibaseDirectory = directoryField.text.trim { it <= ' ' }
        // The include-to text is stored untrimmed and comes back from getLastSelectedIncludeToPath
        // when the dialog is next opened.
        JpaBuddyIdeaProjectConfig.getInstance(project).includeToChangelogDirectory = includeChangeLogField.text
        DatabaseMigrationConfig.getInstance(project).getState().liquibaseFileType = getFileType()
    }

    override fun duplicateFileErrorMsg(): String? {
        return LiquibaseResourceBundle.message("Validation.changeLogFileExists")
    }

    fun getFileType(): LiquibaseFileType {
        // Falls back to XML when nothing is selected, for example when no writer extension
        // supplied a type and the combo box is empty.
        return fileTypeComboBox.selectedItem as? LiquibaseFileType ?: LiquibaseFileType.XML
    }

    override fun getFileExt(): String {
        // Uses the first listed extension; first() throws if the type lists none.
        return getFileType().fileExtensions.first();
    }

    fun getMainChangeLogFile(): PsiFile? {
        // Nullable, so callers must handle the case where no changelog file is chosen.
        return includeChangeLogField.changeLogFile;
    }

}
