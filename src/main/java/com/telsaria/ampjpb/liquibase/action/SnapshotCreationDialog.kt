/*
 * Shows a dialog that collects the settings for creating a Liquibase snapshot file. The source is
 * either a live data source or a persistence unit paired with a chosen DB type, and the file goes
 * either into a directory or into the scratch root under a chosen name. createCenterPanel builds
 * the fields and wires their listeners, then applySettingsValues restores the last choices from
 * the project config by clicking radio buttons, which switches the source card, toggles rows and
 * sets labels. On OK the current choices are written back to the project config and the user
 * confirms any overwrite before the dialog closes. Callers then read getSourceDbProperties and
 * getSnapshotFilePath.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.isValidPath
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.liquibase.PersistenceUnitField
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.icons.AllIcons
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.util.PathUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.CardLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.io.File
import java.nio.file.Paths

import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * When directory is non-null, its path takes priority as the initial snapshot directory.
 */
class SnapshotCreationDialog(project: Project, val directory: PsiDirectory?) : HDialogWrapper(project) {
    val projectConfig: JpaBuddyIdeaProjectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
    val sourceDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    val sourceModelBtn = JBRadioButton(LiquibaseResourceBundle.message("model"))
    val sourceDbField = DataSourceField(project)
    val sourceModelField = PersistenceUnitField(project)
    /**
     * One listener instance is shared by both source radio buttons, and likewise for the save-as
     * pair below.
     */
    val updateSourceFieldChangeListener = UpdateSourceFieldChangeListener()
    /**
     * Holds the data source selector and the persistence unit selector as cards, so only one of
     * them is visible at a time.
     */
    val sourceFieldPanel = CardPanel()
    val sourceValueLabel = JBLabel()
    val snapshotDirField = createSnapshotDirField()
    val snapshotDirLabel = JBLabel(LiquibaseResourceBundle.title("snapshot.dir"))
    val snapshotNameField = JBTextField()
    val saveAsFileField = JBRadioButton(LiquibaseResourceBundle.message("file"))
    val saveAsScratchFileField = JBRadioButton(LiquibaseResourceBundle.message("scratch.file"))
    val updateSaveAsFieldChangeListener = UpdateSaveAsFieldChangeListener()
    val sourceDbTypeLabel = JBLabel(LiquibaseResourceBundle.title("db.type"))
    val sourceDbTypeField = DbTypeField()
    val updateSizeDialogListener = UpdateSizeDialogChangeListener()

    private lateinit var mainPanel: BorderLayoutPanel

    /**
     * init() calls createCenterPanel, which reads the fields above, so it must come after their
     * initializers in declaration order.
     */
    init {
        init()
    }

    override fun createCenterPanel(): JComponent? {
        sourceDbField.initItems()
        sourceModelField.init()
        sourceFieldPanel.add(sourceDbField, DB_CARD_NAME)
        sourceFieldPanel.add(sourceModelField, MODEL_CARD_NAME)
        // Keeps the DB type in step with the chosen unit: it looks up the unit's connection and
        // picks the main DbType whose liquibaseDbms matches. If there is no connection or no
        // match, the current DB type stays as it is.
        sourceModelField.addActionListener {
            val item = sourceModelField.field.selectedItem
            val pu = item as? PersistenceUnit ?: return@addActionListener
            val jpbConfig = JpbDataSourceConfig.getInstance(project)
            val connectionId = jpbConfig.findDbConnectionIdByPersistenceUnitName(pu.name)
            val dbConnection = DataSourceLoader.getInstance(project).findDataStoreById(connectionId) ?: return@addActionListener
            val dbProperties = dbConnection.dbProperties
            val dbType = DbType.getUniqueMainTypes().firstOrNull { it.liquibaseDbms == dbProperties.type.liquibaseDbms }
            if (dbType != null) {
                sourceDbTypeField.selectedItem = dbType
            }
        }
        // These listeners are attached before applySettingsValues so that its doClick calls set
        // the initial card, row visibility and label.
        sourceDbBtn.addActionListener(updateSourceFieldChangeListener)
        sourceModelBtn.addActionListener(updateSourceFieldChangeListener)
        saveAsFileField.addActionListener(updateSaveAsFieldChangeListener)
        saveAsScratchFileField.addActionListener(updateSaveAsFieldChangeListener)
        applySettingsValues()
        // The resize listener is added only after the restored clicks, so building the dialog does
        // not trigger repacking.
        listOf(sourceDbBtn, sourceModelBtn, saveAsFileField, saveAsScratchFileField).forEach {
            it.addActionListener(updateSizeDialogListener)
        }
        // Grouping makes each pair mutually exclusive for later user clicks. During restoration
        // each button was only clicked on from the unselected state.
        val sourceTypeButtonGroup = ButtonGroup()
        sourceTypeButtonGroup.add(sourceDbBtn)
        sourceTypeButtonGroup.add(sourceModelBtn)
        val fileTypeButtonGroup = ButtonGroup()
        fileTypeButtonGroup.add(saveAsFileField)
        fileTypeButtonGroup.add(saveAsScratchFileField)
        val formPanel = FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.title("source.type"),
                HorizontalLayoutPanel().apply {
                    add(sourceDbBtn)
                    add(sourceModelBtn)
                }
            )
            .addLabeledComponent(sourceValueLabel, sourceFieldPanel)
            .addLabeledComponent(sourceDbTypeLabel, sourceDbTypeField)
            .addLabeledComponent(JBLabel(LiquibaseResourceBundle.title("save.as")), HorizontalLayoutPanel().apply {
                add(saveAsFileField)
                add(saveAsScratchFileField)
            }
            )
            .addLabeledComponent(snapshotDirLabel, snapshotDirField)
            .addLabeledComponent(LiquibaseResourceBundle.title("snapshot.filename"), snapshotNameField)
            .panel
        val panel = BorderLayoutPanel()
        panel.addToTop(formPanel)
        panel.preferredSize = Dimension(600, 0)
        SSwingUtil.addExtraHeightInWindowsForNewUI(panel)
        mainPanel = panel
        return mainPanel
    }

    private fun applySettingsValues() {
        // doClick is used instead of setSelected so that the action listeners fire.
        if (projectConfig.isSnapshotDb) {
            sourceDbBtn.doClick()
        } else {
            sourceModelBtn.doClick()
        }
        // Both source fields are restored whichever source is active, so switching sources shows
        // the last values used for each.
        sourceDbField.selectByDataSourceId(projectConfig.snapshotDbValue)
        projectConfig.snapshotDbType?.let { sourceDbTypeField.selectedItem = it }
        sourceModelField.selectByPersistenceName(projectConfig.snapshotModelValue)
        if (projectConfig.isSnapshotScratchFile) {
            saveAsScratchFileField.doClick()
        } else {
            saveAsFileField.doClick()
        }
        // The fallback order is the directory the dialog was opened on, then the last saved
        // directory, then the guessed project directory, then empty text.
        snapshotDirField.text = directory?.virtualFile?.path
            ?: projectConfig.snapshotDirValue
            ?: ProjectUtil.guessProjectDir(project)?.path
            ?: ""
        // This must run after the save-as restore, because snapshotDirPath returns the scratch
        // root when scratch is selected.
        snapshotNameField.text = generateUniqueName(snapshotDirPath())
    }

    // Appends an increasing number to the default name until no such file exists in the directory
    private fun generateUniqueName(packageFqn: String): String {
        val presetElementName = DEFAULT_SNAPSHOT_NAME

        if (nameIsAvailable(packageFqn, presetElementName)) {
            return presetElementName
        }

        // Post-increment yields the candidates data-model-snapshot1, data-model-snapshot2 and so
        // on. For example, if both data-model-snapshot.json and data-model-snapshot1.json exist,
        // the result is data-model-snapshot2.
        var counter = 1
        var elementName = presetElementName + counter++

        while (!nameIsAvailable(packageFqn, elementName)) {
            elementName = presetElementName + counter++
        }
        return elementName
    }

    private fun nameIsAvailable(packageFqn: String, elementName: String): Boolean {
        // Builds "<dir>/<name>.json". The name counts as available when the lookup across
        // everythingScope finds no PsiFile at that path.
        val path = Paths.get("$packageFqn/$elementName.$FILE_EXT")
        return SearchHelper.getInstance(project).findFileFromAbsolutePath(path, PsiFile::class.java, GlobalSearchScope.everythingScope(project)) == null
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return sourceDbBtn
    }

    private fun createSnapshotDirField(): TextFieldWithBrowseButton {
        // The chooser allows only folders and a single selection; the first two flags are
        // chooseFiles=false and chooseFolders=true.
        val fileChooserDescriptor = FileChooserDescriptor(false, true, false, false, false, false)
            .withShowHiddenFiles(false)
            .withTreeRootVisible(true)
        fileChooserDescriptor.isForcedToUseIdeaFileChooser = true
        val fileTextField = FileChooserFactory.getInstance().createFileTextField(fileChooserDescriptor, disposable)
        // This initial text is replaced by applySettingsValues once the center panel is built.
        fileTextField.field.text = ProjectUtil.guessProjectDir(project)?.path ?: ""
        return TextFieldWithBrowseButton(fileTextField.field).apply {
            addBrowseFolderListener(TextBrowseFolderListener(fileChooserDescriptor))
            setButtonIcon(AllIcons.General.OpenDiskHover)
        }
    }

    /**
     * The DB source returns the selected store's properties. The model source builds offline
     * properties for the chosen DB type with url "jpab", and for unit "main" that becomes
     * "jpab?persistenceUnit=main". The relevant field needs a selection, otherwise !! throws. If
     * neither source is selected, an IllegalStateException is thrown.
     */
    fun getSourceDbProperties(): DbProperties {
        return when {
            sourceDbBtn.isSelected -> sourceDbField.field.getSelectedItemTyped<AbstractRdbmsStore>()!!.dbProperties
            sourceModelBtn.isSelected -> {
                val dbType = sourceDbTypeField.getSelectedItemTyped<DbType>()!!
                OfflineDbProperties(dbType).apply {
                    url = "jpab"
                    sourceModelField.getPersistenceUnitName()?.let {
                        url += "?persistenceUnit=$it"
                    }
                }
            }
            else -> throw IllegalStateException("Source DB properties")
        }
    }

    /**
     * Every failed check is collected, so the user sees all problems at once. A blank directory
     * can also fail the path check.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val validationInfo = mutableListOf<ValidationInfo>()
        val comboBox = when {
            sourceDbBtn.isSelected -> sourceDbField.field
            sourceModelBtn.isSelected -> sourceModelField.field
            else -> null
        }
        // A null comboBox means neither source button is selected, and the message is then not
        // anchored to any component.
        if (comboBox == null || comboBox.selectedItem == null) {
            validationInfo.add(
                ValidationInfo(
                    MainResourceBundle.message(
                        "field.required",
                        LiquibaseResourceBundle.message("source.value")
                    ), comboBox
                )
            )
        }
        if (snapshotDirField.text.isNullOrBlank()) {
            validationInfo.add(
                ValidationInfo(
                    MainResourceBundle.message(
                        "field.required",
                        LiquibaseResourceBundle.message("snapshot.dir")
                    ), snapshotDirField.textField
                )
            )
        }
        if (!File(snapshotDirField.text).isValidPath) {
            validationInfo.add(
                ValidationInfo(
                    MainResourceBundle.message("Validation.directory.path"),
                    snapshotDirField.textField
                )
            )
        }
        if (snapshotNameField.text.isNullOrBlank()) {
            validationInfo.add(
                ValidationInfo(
                    MainResourceBundle.message(
                        "field.required",
                        LiquibaseResourceBundle.message("snapshot.filename")
                    ), snapshotNameField
                )
            )
        }
        if (!PathUtil.isValidFileName(snapshotNameField.text)) {
            validationInfo.add(
                ValidationInfo(
                    MainResourceBundle.message("Validation.file.name"),
                    snapshotNameField
                )
            )
        }
        return validationInfo
    }

    /**
     * Any extension the user typed is replaced. "snap.txt" and "snap" both become
     * "<dir>/snap.json".
     */
    fun getSnapshotFilePath(): String {
        val path = snapshotDirPath()
        val name = snapshotNameField.text
        return "$path/${FileUtil.getNameWithoutExtension(name)}.$FILE_EXT"
    }

    /**
     * In scratch mode the typed directory is ignored and the IDE's scratch root is returned,
     * normalized through Paths.
     */
    fun snapshotDirPath(): String {
        return if (saveAsScratchFileField.isSelected) {
            Paths.get(ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())).toString()
        } else {
            snapshotDirField.text
        }
    }

    override fun doOKAction() {
        // Returns early while the OK action is disabled, for example when validation has failed.
        if (!okAction.isEnabled) return
        // When the model field reports an empty persistence unit, the
        // PersistenceUnitValidationDialog must be confirmed. Cancelling keeps this dialog open,
        // and confirming refreshes the unit items before saving.
        if (sourceModelBtn.isSelected && sourceModelField.isSelectedPersistenceUnitEmpty()) {
            if (!PersistenceUnitValidationDialog(sourceModelField).showAndGet()) {
                return
            }
            sourceModelField.updatePersistenceUnitItems()
        }
        saveOkAndClose()
    }

    private fun saveOkAndClose() {
        // Settings are stored before the overwrite prompt, so declining the replace keeps the
        // choices in the project config.
        saveSettings()
        val filePath = getSnapshotFilePath()
        if (File(filePath).exists()) {
            val shouldReplace = Messages.showYesNoDialog(
                project,
                LiquibaseResourceBundle.message("snapshot.file.exist.message", filePath),
                LiquibaseResourceBundle.message("snapshot.file.exist.title"),
                null
            )
            // Any answer other than OK returns and leaves the dialog open so the name or directory
            // can be changed.
            if (shouldReplace != Messages.OK) {
                return
            }
        }
        // Exit code 0 is DialogWrapper's OK exit code, so showAndGet reports success to the
        // caller.
        close(0)
    }

    private fun saveSettings() {
        // Only the value for the active source is overwritten; the other source keeps its
        // previously stored value. The directory text is stored even in scratch mode.
        val isSnapshotDb = sourceDbBtn.isSelected
        projectConfig.isSnapshotDb = isSnapshotDb
        if (isSnapshotDb) {
            val dbConfig = sourceDbField.field.getSelectedItemTyped<AbstractRdbmsStore>() as? AbstractRdbmsStore
            projectConfig.snapshotDbValue = dbConfig?.id
        } else {
            projectConfig.snapshotModelValue = sourceModelField.getPersistenceUnitName()
            projectConfig.snapshotDbType = sourceDbTypeField.getSelectedItemTyped<DbType>()
        }
        projectConfig.isSnapshotScratchFile = saveAsScratchFileField.isSelected
        projectConfig.snapshotDirValue = snapshotDirField.text
    }

    /**
     * A panel using CardLayout, where show switches to the child that was added under the given
     * card name.
     */
    class CardPanel : JPanel() {
        val cardLayout = CardLayout()

        init {
            layout = cardLayout
        }

        fun show(name: String) {
            cardLayout.show(this, name)
        }
    }

    /**
     * Shows the card for the selected source, displays the DB type row only for the model source
     * and relabels the value row to match.
     */
    inner class UpdateSourceFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val modelSelected = sourceModelBtn.isSelected
            when {
                sourceDbBtn.isSelected -> sourceFieldPanel.show(DB_CARD_NAME)
                modelSelected -> sourceFieldPanel.show(MODEL_CARD_NAME)
            }
            sourceDbTypeLabel.isVisible = modelSelected
            sourceDbTypeField.isVisible = modelSelected
            sourceValueLabel.text = if (modelSelected) {
                EntityResourceBundle.title("EntityPropertiesPanel.persistenceUnit")
            } else {
                EntityResourceBundle.title("db.connection")
            }
        }
    }

    /**
     * Hides the directory row in scratch mode, since snapshotDirPath then uses the scratch root.
     * The field keeps its text, which saveSettings still stores.
     */
    inner class UpdateSaveAsFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val isScratch = saveAsScratchFileField.isSelected
            snapshotDirField.isVisible = !isScratch
            snapshotDirLabel.isVisible = !isScratch
        }
    }

    /**
     * Repacks the window height because the listeners above show or hide rows.
     */
    inner class UpdateSizeDialogChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            SSwingUtil.packWindowHeight(window)
        }
    }

    /**
     * The card names must match the keys used when adding cards in createCenterPanel. FILE_EXT is
     * used both by the name uniqueness check and by the final path.
     */
    companion object {
        const val DB_CARD_NAME = "db"
        const val MODEL_CARD_NAME = "model"
        const val DEFAULT_SNAPSHOT_NAME = "data-model-snapshot"
        const val FILE_EXT = "json"
    }
}
