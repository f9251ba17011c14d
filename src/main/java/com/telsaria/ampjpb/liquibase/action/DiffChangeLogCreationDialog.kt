/*
 * Builds the dialog in which the user picks the two sides of a Liquibase diff: a source that is a
 * database connection or a persistence unit model, and a target that is a database connection or a
 * snapshot file. Each side has a pair of radio buttons whose listeners switch a card panel to the
 * matching input field and recompute whether the default-connection checkbox is shown. When the
 * dialog opens, applySettingsValues replays the choices saved in the project config by clicking
 * those buttons, so the same listeners run as if the user had clicked them. doValidate checks the
 * chosen combination and the required fields, and doOKAction may first ask for the persistence
 * unit contents. commit writes the current choices back to the project config and to the
 * persistence unit defaults.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.LiquibaseSnapshotWrapper
import com.telsaria.ampjpb.liquibase.PersistenceUnitField
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.settings.db.LiquibaseConfigurable
import com.intellij.icons.AllIcons
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.ex.FileLookup
import com.intellij.openapi.fileChooser.ex.FileTextFieldImpl
import com.intellij.openapi.fileChooser.ex.LocalFsFinder
import com.intellij.openapi.fileChooser.impl.FileChooserFactoryImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.xml.util.XmlStringUtil

import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.nio.file.Paths

import javax.swing.ButtonGroup
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListSelectionModel

import kotlin.io.path.relativeTo

import net.miginfocom.layout.AC
import net.miginfocom.layout.CC

/**
 * The ChangeLogCreationInfo properties are computed from the widgets each time they are read, so
 * they always reflect the current UI state.
 */
open class DiffChangeLogCreationDialog(project: Project) : HDialogWrapper(project), ChangeLogCreationInfo {

    private val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(project)
    private val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
    private val persistenceUnitConfig = PersistenceUnitConfig.getInstance(project)
    protected val dataSourceConfig = JpbDataSourceConfig.getInstance(project)

    val sourceDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    val sourceModelBtn = JBRadioButton(LiquibaseResourceBundle.message("model"))

    val targetDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    val targetSnapshotBtn = JBRadioButton(LiquibaseResourceBundle.message("snapshot"))

    protected val sourceModelField = PersistenceUnitField(project)
    protected val sourceDbField = DataSourceField(project)

    protected val targetDbField = DataSourceField(project)

    /**
     * The combo gets the unit selected at construction time, before sourceModelField.init() runs
     * in createCenterPanel; later unit changes reach it through SourceModelActionListener calling
     * updateByPU.
     */
    protected val diffScopeComboBox =
        DiffScopeComboBox(project, sourceModelField.field.getSelectedItemTyped<PersistenceUnit>())
    protected val defaultDbConnectionCheckBox =
        JCheckBox().also {
            it.text = LiquibaseResourceBundle.message("default.connection.persistence.unit")
        }

    /**
     * The IDE scratch root as a Path. It widens the snapshot search, sorts scratch files last in
     * the popup, and is matched by SnapshotFileRenderer to label scratch files.
     */
    private val scratchDir = Paths.get(ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance()))

    /**
     * Each snapshot field is built by its own createSnapshotField call, so each one has its own
     * lazily found snapshot list and popup.
     */
    protected val sourceSnapshotField = createSnapshotField()

    protected val targetSnapshotField = createSnapshotField()

    /**
     * One listener instance is shared by both buttons of a pair, because it reads which button is
     * selected instead of which one fired.
     */
    protected val updateSourceFieldChangeListener = UpdateSourceFieldChangeListener()
    protected val updateTargetFieldChangeListener = UpdateTargetFieldChangeListener()

    /**
     * Holds one card per input kind; the radio buttons decide which card is visible.
     */
    val sourceFieldPanel = CardPanel()
    val targetFieldPanel = CardPanel()

    /**
     * Assigned only in createCenterPanel.
     */
    private lateinit var mainPanel: StudioMigPanel


    /**
     * The title and resizability are set before init(), which builds the dialog contents.
     */
    init {
        title = LiquibaseResourceBundle.message("diff.database.change.log")
        isResizable = false
        init()
    }

    override fun createCenterPanel(): JComponent {
        initDbField(sourceDbField)
        initDbField(targetDbField)
        sourceModelField.init()
        // Both snapshot fields start at the guessed project directory, or an empty string when
        // none is found; the target field prefers its saved value.
        sourceSnapshotField.text = ProjectUtil.guessProjectDir(project)?.path ?: ""
        targetSnapshotField.text = projectConfig.targetSnapshotValue ?: (ProjectUtil.guessProjectDir(project)?.path ?: "")

        sourceFieldPanel.addToCard(sourceDbField, DB_CARD_NAME)
        sourceFieldPanel.addToCard(sourceModelField, MODEL_CARD_NAME)
        sourceFieldPanel.addToCard(sourceSnapshotField, SNAPSHOT_CARD_NAME)

        targetFieldPanel.addToCard(targetDbField, DB_CARD_NAME)
        targetFieldPanel.addToCard(targetSnapshotField, SNAPSHOT_CARD_NAME)

        // The listeners are attached before applySettingsValues, so its doClick calls switch the
        // cards and update the checkbox.
        sourceDbBtn.addActionListener(updateSourceFieldChangeListener)
        sourceModelBtn.addActionListener(updateSourceFieldChangeListener)

        targetDbField.field.addActionListener(TargetDbActionListener())
        sourceModelField.addActionListener(SourceModelActionListener())

        targetDbBtn.addActionListener(updateTargetFieldChangeListener)
        targetSnapshotBtn.addActionListener(updateTargetFieldChangeListener)

        applySettingsValues()

        // Columns 0 and 2 (source and target) grow equally at 50% each; column 1 between them
        // holds the diff icon.
        val ac = AC().index(0).grow().size("50%")
            .index(2).grow().size("50%")
        mainPanel = StudioMigPanel(columnConstraints = ac)
        mainPanel.add(createTittleLabel(LiquibaseResourceBundle.message("diff.source.title")))
        // The icon spans the five rows below: titles, descriptions, radio buttons, field cards and
        // the scope row.
        mainPanel.add(
            JBLabel(JpaIcons.Liquibase.Diff), CC()
                .spanY(5)
                .gapLeft("10px").gapRight("10px")
        )
        mainPanel.add(createTittleLabel(LiquibaseResourceBundle.message("diff.target.title")), CC().wrap())

        mainPanel.add(
            createDescriptionPanel(LiquibaseResourceBundle.message("diff.source.description.title"),
                LiquibaseResourceBundle.message("diff.source.description")),
            CC()
                .grow()
        )

        mainPanel.add(
            createDescriptionPanel(LiquibaseResourceBundle.message("diff.target.description.title"),
                LiquibaseResourceBundle.message("diff.target.description")),
            CC()
                .grow()
                .wrap()
        )

        mainPanel.add(createSourceRadioBtnPanel())
        mainPanel.add(createTargetRadioBtnPanel(), CC().wrap())

        // The 400px minimum matches CELL_WIDTH, which initDbField uses to size the connection
        // combo.
        mainPanel.add(sourceFieldPanel, CC().grow().minWidth("400px"))
        mainPanel.add(targetFieldPanel, CC().grow().minWidth("400px").wrap())

        val scopePanel = BorderLayoutPanel(10, 4)
        val scope = JBLabel(LiquibaseResourceBundle.title("scope"))
        scopePanel.addToLeft(scope)
        scopePanel.addToCenter(diffScopeComboBox)

        // The scope selector sits under the source column and the default-connection checkbox
        // under the target column.
        mainPanel.add(scopePanel, CC().gapLeft("3px").width("100%"))
        mainPanel.add(defaultDbConnectionCheckBox, CC().gapLeft("5px").wrap())
        return mainPanel
    }

    /**
     * Caps the combo width so its action buttons fit in the cell. For example, with two action ids
     * the combo gets 400 - 30 * 2 = 340px, and its height is left unbounded.
     */
    protected fun initDbField(dbField: DataSourceField) {
        dbField.initItems()
        dbField.field.maximumSize =
            Dimension(CELL_WIDTH - DB_FIELD_ACTION_BTN_WIDTH * (dbField.actionIds.size), Int.MAX_VALUE)
    }

    /**
     * doClick both selects a button and fires its action listeners, so the cards and checkbox
     * visibility follow the saved types. The target button is clicked last, so its listener
     * computes the final checkbox state.
     */
    protected fun applySettingsValues() {
        val sourceDiffType = projectConfig.sourceDiffType
        val targetDiffType = projectConfig.targetDiffType

        if (sourceDiffType == DiffType.DB) {
            sourceDbBtn.doClick()
        } else {
            sourceModelBtn.doClick()
        }
        if (targetDiffType == DiffType.SNAPSHOT) {
            targetSnapshotBtn.doClick()
        } else {
            targetDbBtn.doClick()
        }
        // The saved source connection and saved persistence unit are both restored, whichever type
        // is active, so switching the radio button later still shows the previous choice.
        sourceDbField.selectByDataSourceId(projectConfig.sourceDbValue)
        sourceModelField.selectByPersistenceName(projectConfig.sourceModelValue)
        // A saved source path replaces the project-directory default only when one exists.
        projectConfig.sourceSnapshotValue?.let {
            sourceSnapshotField.text = it
        }
        // The saved target connection is restored only when the source is not a model. With a
        // model source, the target keeps whatever selection the model side produced.
        if (!sourceModelBtn.isSelected) {
            targetDbField.selectByDataSourceId(projectConfig.targetDbValue)
        }

        projectConfig.targetSnapshotValue?.let {
            targetSnapshotField.text = it
        }
    }

    /**
     * Builds a snapshot path field with three inputs: typed paths with completion, a browse
     * button, and an arrow extension that lists snapshot files found in the project and scratch
     * directory.
     */
    private fun createSnapshotField(): TextFieldWithBrowseButton {
        // The chooser accepts only single files, not folders or jars. It lists only files for
        // which getDbShorName returns non-null, and the same filter limits path completion and
        // browsing.
        val chooserDescriptor = FileChooserDescriptor(true, false, false, false, false, false)
            .withShowHiddenFiles(false)
            .withTreeRootVisible(true)
            .withFileFilter { liquibaseSearchHelper.getDbShorName(it) != null }
            .also {
                it.isForcedToUseIdeaFileChooser = true
            }
        val extendableTextField = ExtendableTextField()

        val searchHelper = LiquibaseSearchHelper.getInstance(project)
        // The search runs on the first popup open and is then cached for the life of this field,
        // so snapshots created later while the dialog is open do not appear.
        val allSnapshotFiles: List<VirtualFile> by lazy {
            var snapshotSearchScope = GlobalSearchScope.projectScope(project)
            // The scratch directory is added to the project scope only when it resolves in the
            // VFS; otherwise only project files are searched.
            VfsUtil.findFile(scratchDir, true)?.also {
                snapshotSearchScope = snapshotSearchScope.union(GlobalSearchScopesCore.directoryScope(project, it, true))
            }
            searchHelper.findAllSnapshotFiles(snapshotSearchScope)
                .map { it.snapshotFile }
                .sortedWith(
                    // files outside the scratch dir first, then by directory and path
                    compareBy<VirtualFile>(
                        { Paths.get(it.path).parent == scratchDir },
                        { Paths.get(it.path).parent },
                        { it.path }
                    )
                )
        }

        val allSnapshotsExtension = ExtendableTextComponent.Extension.create(AllIcons.General.ArrowDown,
            LiquibaseResourceBundle.message("show.project.snapshots")
        ) {
            val popup = JBPopupFactory.getInstance()
                .createPopupChooserBuilder(allSnapshotFiles)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setRenderer(SnapshotFileRenderer())
                .setItemChosenCallback { value ->
                    extendableTextField.text = Paths.get(value.path).toString()
                }
                .setMinSize(Dimension(extendableTextField.width, -1))
                .createPopup()

            popup.showUnderneathOf(extendableTextField)
        }

        // FileTextFieldImpl adds path completion to the text field, using the same descriptor
        // filter; the dialog's disposable bounds its lifetime.
        val snapshotFileField = FileTextFieldImpl(
            extendableTextField,
            LocalFsFinder() as FileLookup.Finder,
            LocalFsFinder.FileChooserFilter(chooserDescriptor, true) as FileLookup.LookupFilter,
            FileChooserFactoryImpl.getMacroMap(),
            disposable
        ).field

        val snapshotField = object : TextFieldWithBrowseButton(snapshotFileField) {
            override fun getDefaultIcon(): Icon {
                return AllIcons.General.OpenDiskHover
            }
        }

        // The browse button opens a chooser with the same descriptor and writes the picked file
        // into the text.
        snapshotField.addBrowseFolderListener(TextBrowseFolderListener(chooserDescriptor))
        snapshotField.setButtonIcon(AllIcons.General.OpenDiskHover)
        (snapshotField.textField as? ExtendableTextField)?.addExtension(allSnapshotsExtension)
        return snapshotField
    }

    /**
     * The ButtonGroup makes the two target choices mutually exclusive; createSourceRadioBtnPanel
     * does the same for the source pair.
     */
    private fun createTargetRadioBtnPanel(): Component {
        val btnGroup = ButtonGroup()
        btnGroup.add(targetDbBtn)
        btnGroup.add(targetSnapshotBtn)
        val panel = JPanel(VerticalLayout(4))
        panel.add(targetDbBtn)
        panel.add(targetSnapshotBtn)
        return panel
    }

    private fun createSourceRadioBtnPanel(): Component {
        val btnGroup = ButtonGroup()
        btnGroup.add(sourceDbBtn)
        btnGroup.add(sourceModelBtn)
        val panel = JPanel(VerticalLayout(4))
        panel.add(sourceDbBtn)
        panel.add(sourceModelBtn)
        return panel
    }

    /**
     * Wrapping the title in HTML lets the label wrap within its column, while the longer
     * description is shown by the help icon on the right.
     */
    private fun createDescriptionPanel(title: String, description: String): Component {
        val descriptionLbl = JBLabel()
        descriptionLbl.text = XmlStringUtil.wrapInHtml(title)
        val panel = BorderLayoutPanel(10, 0)
        panel.addToCenter(descriptionLbl)
        panel.addToRight(ContextHelpLabel.create(description))
        return panel
    }

    private fun createTittleLabel(title: String): JBLabel {
        val titleLabel = JBLabel(title)
        titleLabel.font = JBFont.create(JBUI.Fonts.label(16f).asBold())
        return titleLabel
    }

    override fun getConfigurableName(): String? {
        return LiquibaseConfigurable.DISPLAY_NAME
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.generalDifferentialScriptsGenerationFlow
    }

    /**
     * The checkbox is meaningful only when a persistence unit model is compared against a
     * database, since it stores that database as the unit's default connection.
     */
    private fun updateDefaultDbConnectionUiState() {
        defaultDbConnectionCheckBox.isVisible = sourceModelBtn.isSelected && targetDbBtn.isSelected
        if (defaultDbConnectionCheckBox.isVisible) {
            //Otherwise PersistenceUnitField won't update data source field according to the default connection
            val selectedItem = sourceModelField.field.selectedItem
            // Clearing and then restoring the selection makes the restore an actual selection
            // change, so the field reacts again with the target settings that apply now.
            sourceModelField.field.selectedItem = null
            sourceModelField.field.selectedItem = selectedItem
        }
    }

    override val persistenceUnitName: String?
        get() {
        return sourceModelField.getPersistenceUnitName()
    }

    override val persistenceUnitModuleName: String?
        get() {
        return sourceModelField.getPersistenceUnitModuleName()
    }

    override val diffScope: DiffScope
        get() {
        // With nothing selected in the scope combo, the diff covers all places.
        return diffScopeComboBox.childComponent.getSelectedItemTyped() ?: DiffScope.AllPlaces
    }

    /**
     * The caller must ensure a source connection is selected; doValidate checks this when the
     * source type is DB.
     */
    fun getSourceDbValue(): AbstractRdbmsStore {
        return sourceDbField.getSelectedDataSource() as AbstractRdbmsStore
    }

    fun getSourceSnapshotValue(): LiquibaseSnapshotWrapper {
        // The !! requires a path that createSnapshotWrapper can resolve; validateSnapshotField
        // checks this before OK for the snapshot types.
        return convertPathToSnapshotWrapper(sourceSnapshotField.text.trim())!!
    }

    fun getTargetDbValue(): AbstractRdbmsStore? {
        // Returns null when nothing is selected or when the selected item is not an
        // AbstractRdbmsStore.
        return targetDbField.field.getSelectedItemTyped<Any>() as? AbstractRdbmsStore
    }

    fun getTargetSnapshotValue(): LiquibaseSnapshotWrapper {
        return convertPathToSnapshotWrapper(targetSnapshotField.text.trim())!!
    }

    override val targetDbProperties: DbProperties?
        get() {
        // A model target has no database properties, so any type other than DB or SNAPSHOT yields
        // null.
        return when (targetDiffType) {
            DiffType.DB -> getTargetDbValue()?.dbProperties
            DiffType.SNAPSHOT -> getTargetSnapshotValue().createDbProperties()
            else -> null
        }
    }

    override val sourceDbProperties: DbProperties?
        get() {
        // Only DB and SNAPSHOT sources carry database properties; a MODEL source yields null here.
        return when (sourceDiffType) {
            DiffType.DB -> getSourceDbValue().dbProperties
            DiffType.SNAPSHOT -> getSourceSnapshotValue().createDbProperties()
            else -> null
        }
    }

    private fun convertPathToSnapshotWrapper(path: String): LiquibaseSnapshotWrapper? {
        return liquibaseSearchHelper.createSnapshotWrapper(path)
    }

    /**
     * Derived only from the radio buttons: DB when the database button is selected, otherwise
     * MODEL.
     */
    override val sourceDiffType: DiffType
        get() = if (sourceDbBtn.isSelected) DiffType.DB else DiffType.MODEL
    open val targetDiffType: DiffType
        get() = if (targetSnapshotBtn.isSelected) DiffType.SNAPSHOT else DiffType.DB

    /**
     * The checks run in order and the first failure is returned. For example, a DB source with a
     * snapshot target fails on the first check, whatever the fields contain.
     */
    override fun doValidate(): ValidationInfo? {
        val sourceDiffType = sourceDiffType
        val targetDiffType = targetDiffType
        if (sourceDiffType == DiffType.DB && targetDiffType == DiffType.SNAPSHOT) {
            return ValidationInfo(LiquibaseResourceBundle.message("db.to.snapshot.diff.unavailable"))
        }
        if (sourceDiffType == DiffType.DB && sourceDbField.getSelectedDataSource() == null) {
            return EntityResourceBundle.message("db.connection").let { createRequiredValidateInfo(it) }
        }
        if (targetDiffType == DiffType.DB && targetDbField.getSelectedDataSource() == null) {
            return EntityResourceBundle.message("db.connection").let { createRequiredValidateInfo(it) }
        }
        if (sourceDiffType == DiffType.SNAPSHOT) {
            validateSnapshotField(sourceSnapshotField)?.let { return it }
        }
        if (targetDiffType == DiffType.SNAPSHOT) {
            validateSnapshotField(targetSnapshotField)?.let { return it }
        }
        // A SelectedEntities scope needs at least one entity, and the error is anchored to the
        // scope combo.
        if (diffScope is DiffScope.SelectedEntities && diffScopeComboBox.selectedEntities.isEmpty()) {
            return ValidationInfo(EntityResourceBundle.message("select.at.least.one.entity"), diffScopeComboBox)
        }
        return super.doValidate()
    }

    /**
     * For a model source whose selected unit is empty, a PersistenceUnitValidationDialog asks for
     * it first. Cancelling keeps this dialog open; confirming refreshes the unit list and
     * continues with OK.
     */
    override fun doOKAction() {
        val isModelDiffType = sourceDiffType == DiffType.MODEL
        if (isModelDiffType && sourceModelField.isSelectedPersistenceUnitEmpty()) {
            val dialog = PersistenceUnitValidationDialog(sourceModelField)
            if (dialog.showAndGet()) {
                sourceModelField.updatePersistenceUnitItems()
            } else {
                return
            }
        }
        super.doOKAction()
    }

    /**
     * Returns a 'required' error for a blank path, an 'invalid path' error when no snapshot
     * wrapper can be built, and null when the path is usable.
     */
    private fun validateSnapshotField(snapshotField: TextFieldWithBrowseButton): ValidationInfo? {
        val path = snapshotField.text.trim()
        if (path.isEmpty()) {
            return createRequiredValidateInfo(LiquibaseResourceBundle.message("snapshot"))
        } else if (convertPathToSnapshotWrapper(path) == null) {
            return ValidationInfo(LiquibaseResourceBundle.message("invalid.snapshot.path"))
        }
        return null
    }

    private fun createRequiredValidateInfo(fieldName: String?): ValidationInfo {
        // A null fieldName becomes the text "null" through Kotlin's toString on a nullable value.
        return ValidationInfo(MainResourceBundle.message("field.required", fieldName.toString()))
    }

    override fun commit() {
        saveUserSettings()
    }

    /**
     * The types are saved first, then only the value belonging to each chosen type; values of the
     * types not chosen keep what was saved before.
     */
    private fun saveUserSettings() {
        val sourceDiffType = sourceDiffType
        projectConfig.sourceDiffType = sourceDiffType
        val targetDiffType = targetDiffType
        projectConfig.targetDiffType = targetDiffType
        when (sourceDiffType) {
            DiffType.DB -> projectConfig.sourceDbValue = getSourceDbValue().id
            DiffType.SNAPSHOT -> projectConfig.sourceSnapshotValue = sourceSnapshotField.text
            DiffType.MODEL -> projectConfig.sourceModelValue = sourceModelField.getPersistenceUnitName()
        }
        when {
            targetDiffType == DiffType.DB -> {
                // A missing target connection is saved as null, which clears the previously saved
                // target.
                projectConfig.targetDbValue = getTargetDbValue()?.id
            }

            targetDiffType == DiffType.SNAPSHOT -> {
                projectConfig.targetSnapshotValue = targetSnapshotField.text
            }
        }
        // The target connection becomes the unit's default only when the checkbox is both shown
        // (model to DB) and checked, and a unit is selected.
        if (defaultDbConnectionCheckBox.isVisible && defaultDbConnectionCheckBox.isSelected) {
            val persistenceUnitName = persistenceUnitName
            persistenceUnitName?.let {
                dataSourceConfig.saveDefaultDbConnection(it, getTargetDbValue()?.id)
            }
        }

        saveDefaultSearchScope()
    }

    /**
     * Persists the chosen scope as the default of the selected persistence unit; nothing happens
     * when the scope combo is hidden or no unit is selected.
     */
    private fun saveDefaultSearchScope() {
        if (!diffScopeComboBox.isVisible) return

        val selectedPersistenceUnit = sourceModelField.field.getSelectedItemTyped<PersistenceUnit>() ?: return
        val foundPersistenceUnit = persistenceUnitConfig.findByName(selectedPersistenceUnit.name)
        val searchScope = diffScopeComboBox.childComponent.getSelectedItemTyped<DiffScope>()
        // Only named scopes are stored. AllPlaces, SelectedEntities or no selection store null,
        // which clears the unit's default.
        val defaultSearchScopeId =
            if (searchScope != null && searchScope != DiffScope.AllPlaces && searchScope !is DiffScope.SelectedEntities) {
                searchScope.id
            } else {
                null
            }
        // A unit not yet in the config gets the scope and is saved through PersistenceUnitLoader;
        // a known unit has its config entry updated in place.
        if (foundPersistenceUnit == null) {
            selectedPersistenceUnit.defaultSearchScope = defaultSearchScopeId
            PersistenceUnitLoader.getInstance(project)
                .savePersistenceUnit(selectedPersistenceUnit.name, selectedPersistenceUnit)
        } else {
            foundPersistenceUnit.defaultSearchScope = defaultSearchScopeId
        }
    }

    fun setSelectedPersistenceUnit(persistenceUnit: PersistenceUnit) {
        sourceModelField.selectPersistenceUnit(persistenceUnit)
    }

    /**
     * Shows the target card that matches the selected button, then recomputes the checkbox, since
     * its visibility depends on the target type.
     */
    inner class UpdateTargetFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            if (targetDbBtn.isSelected) {
                targetFieldPanel.show(DB_CARD_NAME)
            } else if (targetSnapshotBtn.isSelected) {
                targetFieldPanel.show(SNAPSHOT_CARD_NAME)
            }
            updateDefaultDbConnectionUiState()
        }
    }

    /**
     * Shows the source card that matches the selected button, then recomputes the checkbox, since
     * its visibility depends on the source type.
     */
    inner class UpdateSourceFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            if (sourceDbBtn.isSelected) {
                sourceFieldPanel.show(DB_CARD_NAME)
            } else if (sourceModelBtn.isSelected) {
                sourceFieldPanel.show(MODEL_CARD_NAME)
            }
            updateDefaultDbConnectionUiState()
        }
    }

    /**
     * Keeps the checkbox in line with the unit's stored default. For example, if the unit's stored
     * connection id equals the chosen target's id it is checked, otherwise unchecked, and it is
     * cleared when either the unit or the target is missing.
     */
    inner class TargetDbActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            if (!defaultDbConnectionCheckBox.isVisible) return

            val targetDbValue = getTargetDbValue()
            val persistenceUnitName = persistenceUnitName
            if (persistenceUnitName == null || targetDbValue == null) {
                defaultDbConnectionCheckBox.isSelected = false
                return
            }
            val targetDbConnectionId =
                dataSourceConfig.findDbConnectionIdByPersistenceUnitName(persistenceUnitName)
            defaultDbConnectionCheckBox.isSelected = targetDbConnectionId == targetDbValue.id
        }
    }

    /**
     * When the unit changes, refreshes the scope list, points the target at the unit's default
     * connection and applies the unit's default scope. Nothing changes when no unit name is
     * available.
     */
    inner class SourceModelActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val persistenceUnitName = persistenceUnitName ?: return
            diffScopeComboBox.updateByPU(sourceModelField.field.getSelectedItemTyped<PersistenceUnit>())
            val dbConnectionId = dataSourceConfig.findDbConnectionIdByPersistenceUnitName(persistenceUnitName)
            // If the default connection cannot be selected, a list with exactly one connection
            // falls back to that one; otherwise the target is cleared.
            if (!targetDbField.selectByDataSourceId(dbConnectionId)) {
                if (targetDbField.field.itemCount == 1) {
                    targetDbField.field.selectedIndex = 0
                } else {
                    targetDbField.field.selectedItem = null
                }
            }
            val pu = persistenceUnitConfig.findByName(persistenceUnitName)

            val searchScopeId = pu?.defaultSearchScope
            val diffScope = DiffScope.findById(searchScopeId)
            // The scope combo changes only when the unit's stored scope id maps to a known
            // DiffScope.
            diffScope?.let {
                diffScopeComboBox.childComponent.selectedItem = diffScope
            }

        }
    }

    /**
     * Draws the file name followed by its directory in gray. For example, /work/app/db/snap.json
     * under project dir /work/app is shown as "snap.json db", a scratch file gets the scratch
     * label and a layered icon, and without a project dir the absolute parent is shown.
     */
    inner class SnapshotFileRenderer : ColoredListCellRenderer<VirtualFile>() {
        override fun customizeCellRenderer(
            list: JList<out VirtualFile>,
            value: VirtualFile?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value == null) return
            append(value.name)
            val directory = Paths.get(value.path).parent
            var icon: Icon = AllIcons.FileTypes.Json
            var dirName = Paths.get(value.path).parent.toString()
            if (directory == this@DiffChangeLogCreationDialog.scratchDir) {
                dirName = LiquibaseResourceBundle.message("scratch.file")
                icon = LayeredIcon.create(icon, AllIcons.Actions.Scratch)
            } else {
                val projectBaseDir =
                    ProjectUtil.guessProjectDir(this@DiffChangeLogCreationDialog.project)
                if (projectBaseDir != null) {
                    dirName = Paths.get(value.path).parent.relativeTo(Paths.get(projectBaseDir.path)).toString()
                }
            }
            append(" $dirName", SimpleTextAttributes.GRAY_ATTRIBUTES)
            this.icon = icon
        }
    }


    /**
     * A card panel with a hint label on top whose text follows the visible card. On macOS the hint
     * font is 2pt smaller than the label default.
     */
    class CardPanel : BorderLayoutPanel(0, 4) {

        val cardLayout = CardLayout()
        val cardPanel = JPanel(cardLayout)
        val descriptionLabel = JBLabel()

        init {
            descriptionLabel.setCopyable(true)
            descriptionLabel.setAllowAutoWrapping(true)
            descriptionLabel.foreground = UIUtil.getContextHelpForeground()
            if (SystemInfo.isMac) {
                val font = descriptionLabel.font
                val size = font.size2D
                val smallFont = font.deriveFont(size - 2f)
                descriptionLabel.setFont(smallFont)
            }
            addToTop(descriptionLabel)
            addToCenter(cardPanel)
        }

        fun addToCard(component: Component, name: String) {
            cardPanel.add(component, name)
        }

        fun show(name: String) {
            cardLayout.show(cardPanel, name)
            // Any card name other than db or model gets the snapshot hint.
            descriptionLabel.text = when (name) {
                DB_CARD_NAME -> LiquibaseResourceBundle.message("select.db.connection")
                MODEL_CARD_NAME -> LiquibaseResourceBundle.message("select.persistence.unit")
                else -> LiquibaseResourceBundle.message("select.snapshot.file")
            }
        }
    }

    companion object {
        const val DB_CARD_NAME = "db"
        const val MODEL_CARD_NAME = "model"
        const val SNAPSHOT_CARD_NAME = "snapshot"
        /**
         * CELL_WIDTH and DB_FIELD_ACTION_BTN_WIDTH give the combo width in initDbField: the cell
         * width minus one button width per action id.
         */
        const val CELL_WIDTH = 400
        const val DB_FIELD_ACTION_BTN_WIDTH = 30
    }

    /**
     * The source radio buttons map to DB and MODEL, and the target radio buttons map to DB and
     * SNAPSHOT.
     */
    enum class DiffType {
        DB,
        MODEL,
        SNAPSHOT
    }
}
