/*
 * Provides a Swing panel that lets the user pick a database connection and loads that database's
 * tables and views through a snapshot generator chosen once in the constructor. A selection change
 * in the connection combo box syncs the "cache schema" checkbox and then calls updateTablesField,
 * which loads the model after the driver is available, sorts its relations and hands them to the
 * afterLoadedTables hook that subclasses override. Per-project state is kept in the project
 * config: the last chosen connection, the set of connection ids that reuse a cached snapshot, and
 * connections already asked about slow loading. A nested cell renderer formats connections and
 * schemas in the combo box.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.dbdrivers.DbDriversManager
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.re.DbSnapshotGenerator
import com.telsaria.ampjpb.re.DbSnapshotModel
import com.telsaria.ampjpb.re.LiquibaseDbSnapshotGenerator
import com.telsaria.ampjpb.re.UltimateDbSnapshotGenerator
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ExceptionUtil
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Insets
import java.text.SimpleDateFormat
import java.util.concurrent.CancellationException
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import liquibase.structure.core.Relation
import liquibase.structure.core.View

/**
 * When isInitDbConnectionListener is false, selection changes do not reload anything, so a
 * subclass has to react to the combo box itself.
 */
open class DbTablesLoaderPanel(val project: Project, isInitDbConnectionListener: Boolean = true): BorderLayoutPanel()  {
    private val snapshotRefreshLabel = JBLabel().apply {
        foreground = JBColor.GRAY
    }
    /**
     * Assigned inside createSnapshotPanel, which init calls; updateDbSnapshotPanel reads it, so
     * calling that method before the button exists throws UninitializedPropertyAccessException.
     */
    private lateinit var snapshotRefreshBtn: ActionButton
    /**
     * Fixed for the panel's lifetime; changing the project option later has no effect on an open
     * panel.
     */
    private val dbSnapshotGenerator: DbSnapshotGenerator
    private val projectState = JpaPluginProjectConfig.getState(project)
    private val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)

    /**
     * Reset to EMPTY_MODEL at the start of every updateTablesField call and left empty when
     * nothing is selected or loading fails.
     */
    var dbSnapshotModel: DbSnapshotModel = DbSnapshotModel.EMPTY_MODEL
    protected val useSnapshotField = JBCheckBox(LiquibaseResourceBundle.message("cache.db.schema"))
    val dbConnectionsField = DataSourceField(this.project)

    var snapshotPanel: JPanel

    init {
        // The Ultimate generator is used only when both the subscription check and the project
        // option are true; the !! throws if its getInstance returns null.
        dbSnapshotGenerator = if (HProjectUtils.hasUltimateSubscription() && projectState.reUseIdeaUltimateIntegration){
            UltimateDbSnapshotGenerator.getInstance(project)!!
        } else {
            LiquibaseDbSnapshotGenerator.getInstance(project)
        }

        if (isInitDbConnectionListener) {
            // The checkbox is synced first so that updateTablesField reads the cache setting of
            // the newly selected connection, not of the previous one.
            dbConnectionsField.field.addActionListener {
                updateDbSnapshotPanel()
                updateTablesField()
            }
        }

        dbConnectionsField.field.renderer = DataSourceCellRenderEx(project)
        // Runs after all property initializers above, because createSnapshotPanel reads
        // dbConnectionsField and projectConfig through updateDbSnapshotPanel.
        snapshotPanel = createSnapshotPanel()
    }

    val isUltimateGenerator: Boolean
        get() = dbSnapshotGenerator is UltimateDbSnapshotGenerator

    private fun createSnapshotPanel(): JPanel {

        val refreshPresentation = Presentation()
        refreshPresentation.icon = AllIcons.Actions.Refresh
        refreshPresentation.text = "Refresh"
        refreshPresentation.description = "Refresh"
        // Passes refreshSnapshot = true so a cached snapshot is regenerated instead of reused.
        snapshotRefreshBtn = ActionButton(object : AnAction(){
            override fun actionPerformed(e: AnActionEvent) {
                updateTablesField(true)
            }
        }, refreshPresentation,"unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)

        // Hides or shows the label and button now that the button exists.
        updateDbSnapshotPanel()


        val helpTooltip = HelpTooltip().setTitle(LiquibaseResourceBundle.message("cache.db.schema"))
                .setDescription(EntityResourceBundle.message("db.snapshot.help.description", LiquibaseDbSnapshotGenerator.getTempDir()))
                .setNeverHideOnTimeout(true)
                .setLocation(HelpTooltip.Alignment.BOTTOM)
        val helpLabel = ContextHelpLabel.createFromTooltip(helpTooltip)


        val panel = HorizontalLayoutPanel()

        panel.add(useSnapshotField)
        panel.add(snapshotRefreshLabel)
        panel.add(snapshotRefreshBtn)
        panel.add(helpLabel)
        return panel
    }

    /**
     * With true, the checkbox is checked exactly when a connection is selected and its id is in
     * reUseDbSnapshotConnections; with false, the user's current checkbox state is kept and only
     * the visibility of the refresh controls follows it.
     */
    protected fun updateDbSnapshotPanel(updateSnapshotFieldValue: Boolean = true) {
        if (updateSnapshotFieldValue) {
            val selectedDataStore = this.selectedDataStore
            useSnapshotField.isSelected = selectedDataStore != null && projectConfig.reUseDbSnapshotConnections.contains(selectedDataStore.id)
        }

        val isVisibleSnapshotControls = useSnapshotField.isSelected
        snapshotRefreshLabel.isVisible = isVisibleSnapshotControls
        snapshotRefreshBtn.isVisible = isVisibleSnapshotControls
    }

    /**
     * Fills the combo box with the available stores; a store without a loaded driver is never
     * preselected, and with no initial store the last saved connection is tried instead.
     * initTableName is not read here.
     */
    open fun initFieldValues(initDataStore: AbstractRdbmsStore?, initTableName: String?) {
        val initDataStores = loadAvailableDataStores()
        // Preselect the given data store only when its driver is available
        if (initDataStore == null || hasDriver(initDataStore)) {
            dbConnectionsField.initItems(initDataStore, false, initDataStores)
        } else {
            dbConnectionsField.initItems(null, false, initDataStores)
        }
        // Clears the selection first so that, if the saved id is blank, unknown or lacks a driver,
        // the combo box ends up with nothing selected.
        if (initDataStore == null) {
            dbConnectionsField.field.selectedItem = null
            // Try to initialize dbConnectionsField with last selected dbConnection
            val lastDbConnectionId = projectConfig.reverseEngineeringLastDbConnectionId
            if (!lastDbConnectionId.isNullOrBlank()) {
                val lastSelectedDs = dbConnectionsField.findDataSourceById(lastDbConnectionId)
                if (lastSelectedDs != null) {
                    if (hasDriver(lastSelectedDs)) {
                        dbConnectionsField.field.selectedItem = lastSelectedDs
                    }
                }
            }
        }
    }

    /**
     * Only with the Ultimate generator is the combo box wrapped with a button that refreshes the
     * IDE data source; otherwise the bare field is returned.
     */
    fun createDbConnectionComponent(): JComponent {
        return if (dbSnapshotGenerator is UltimateDbSnapshotGenerator) {
            var refreshPresentation = Presentation()
            refreshPresentation.icon = AllIcons.Actions.Refresh
            refreshPresentation.text = EntityResourceBundle.message("refresh.idea.data.source")
            refreshPresentation.description = EntityResourceBundle.message("refresh.idea.data.source")
            val refreshIdeaDatasourceBtn = ActionButton(object : AnAction(){
                override fun actionPerformed(e: AnActionEvent) {
                    refreshIdeaDataSource(dbSnapshotGenerator)
                }
            }, refreshPresentation,"unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
            val panel = BorderLayoutPanel()
            panel.addToCenter(dbConnectionsField)
            panel.addToRight(refreshIdeaDatasourceBtn)
            panel
        } else {
            dbConnectionsField
        }
    }
    
    /**
     * Does nothing without a selection; on success it reloads tables with a forced snapshot
     * refresh, on failure it shows the throwable's message in an error dialog.
     */
    private fun refreshIdeaDataSource(dbSnapshotGenerator: UltimateDbSnapshotGenerator) {
        val selectedDs = this.selectedDataStore ?: return
        dbSnapshotGenerator.refreshDataSource(selectedDs) { throwable ->
            if (throwable != null) {
                Messages.showErrorDialog(project, throwable.message, EntityResourceBundle.message("idea.data.source.refresh.exception"))
            } else {
                updateTablesField(true)
            }
        }
    }

    protected open fun loadAvailableDataStores(): List<DataStore> {
        // Sorted by name, then IDE database name, then schema name; non-custom stores yield null
        // for the last two keys and compareBy puts nulls first, so a plain "main" sorts before a
        // custom "main" with schema "public".
        return DataSourceLoader.getInstance(this.project).reverseEngineeringDataStores
                .sortedWith(compareBy<DataStore>({ it.name }, { (it as? CustomDataStore)?.ideaDbName }, { (it as? CustomDataStore)?.customSchemaName }))
    }

    /**
     * Returns false when the store has no properties or no database type, so such stores are
     * treated as lacking a driver.
     */
    private fun hasDriver(dataStore: AbstractRdbmsStore): Boolean {
        val dbDriversManager = DbDriversManager.getInstance(project)
        dataStore.dbProperties?.type?.let {
            dbType ->
            return dbDriversManager.hasDriver(project, dbType)
        }
        return false
    }

    /**
     * The last connection id is always overwritten, with null when nothing is selected, while the
     * snapshot set is changed only for a non-blank id.
     */
    fun saveSettings() {
        val selectedDataStore = this.selectedDataStore
        val selectedDsId = selectedDataStore?.id
        projectConfig.reverseEngineeringLastDbConnectionId = selectedDsId
        if (!selectedDsId.isNullOrBlank()) {
            if (useSnapshotField.isSelected) {
                projectConfig.reUseDbSnapshotConnections.add(selectedDsId)
            } else {
                projectConfig.reUseDbSnapshotConnections.remove(selectedDsId)
            }
        }

    }

    /**
     * Loads the model for the selected store inside loadDriverAndRunAction, then passes sorted
     * relations to afterLoadedTables; with no selection it returns after clearing the model and
     * the hook is not called.
     */
    open fun updateTablesField(refreshSnapshot: Boolean = false) {
        dbSnapshotModel = DbSnapshotModel.EMPTY_MODEL
        val selectedDs = this.selectedDataStore ?: return

        val dbProperties = selectedDs.getDbProperties()
        // Read after loadDriverAndRunAction returns, so the slow-loading dialog appears only if
        // the action has already run by then.
        var isSlowLoadingDetected = false
        DatabaseArtifactsManager.getInstance().loadDriverAndRunAction(project, arrayOf<DbProperties?>(dbProperties)) runnable@ {
            dbSnapshotModel = try {
                // The cached path is taken only with the Liquibase generator; with the Ultimate
                // generator the checkbox is ignored and loadModel is always called.
                if (useSnapshotField.isSelected && dbSnapshotGenerator is LiquibaseDbSnapshotGenerator) {
                    val result = dbSnapshotGenerator.loadTablesFromSnapshot(selectedDs, refreshSnapshot)
                    updateSnapshotRefreshLabel(selectedDs)
                    result
                } else {
                    // Slow loading is detected when no snapshot file existed before loadModel but
                    // one exists afterwards: for example, a first load that writes the file sets
                    // the flag, while a later load with the file already present does not.
                    val snapshotFile = LiquibaseDbSnapshotGenerator.getSnapshotFile(selectedDs)
                    val isExistSnapshotFileBeforeGenerating = snapshotFile.exists()
                    val result = dbSnapshotGenerator.loadModel(selectedDs)
                    isSlowLoadingDetected = dbSnapshotGenerator is LiquibaseDbSnapshotGenerator
                            && !isExistSnapshotFileBeforeGenerating && snapshotFile.exists()
                    result
                }
            }catch (e: Exception) {
                // The return skips the assignment, so dbSnapshotModel keeps EMPTY_MODEL and
                // afterLoadedTables is not called.
                showConnectionErrorDialog(e)
                return@runnable
            }
            val relations = getSortedRelations(dbSnapshotModel)
            this.afterLoadedTables(relations)
        }
        if (isSlowLoadingDetected) {
            showSlowLoadingDetectedDialog(selectedDs)
        }
    }

    protected fun getSortedRelations(loadedModel: DbSnapshotModel): List<Relation> {
        // Tables come before views because false sorts before true, then each group is ordered by
        // name: tables B, A and view C become A, B, C.
        return loadedModel.relations.sortedWith(compareBy<Relation>({ it is View }, { it.name }))
    }

    /**
     * Called only after a successful load, with relations already sorted; the default does
     * nothing.
     */
    protected open fun afterLoadedTables(relations: List<Relation>) {}

    private fun showSlowLoadingDetectedDialog(dataSource: AbstractRdbmsStore) {
        val dialogResult = Messages.showYesNoDialog(project, LiquibaseResourceBundle.message("slow.loading.detected.msg"), LiquibaseResourceBundle.message("slow.loading.detected.title"),
                LiquibaseResourceBundle.message("turn.on.cache.db.schema"), LiquibaseResourceBundle.message("load.schema.from.db.each.time"), Messages.getWarningIcon())
        // 0 is the result for the first button, the one that turns on schema caching; only then
        // are the id saved, the checkbox checked and the label updated.
        if (dialogResult == 0) {
            projectConfig.reUseDbSnapshotConnections.add(dataSource.id)
            useSnapshotField.isSelected = true
            updateSnapshotRefreshLabel(dataSource)
        }
        // Recorded for both answers, so the id is kept whichever option the user picks.
        projectConfig.reIgnoreSlowDbConnections.add(dataSource.id)
    }

    /**
     * Shows the snapshot file's modification time as local time in "yyyy-MM-dd HH:mm:ss", or a
     * not-exists message when the file is absent.
     */
    fun updateSnapshotRefreshLabel(selectedDataSource: AbstractRdbmsStore) {
        val snapshotFile = LiquibaseDbSnapshotGenerator.getSnapshotFile(selectedDataSource)
        if (snapshotFile.exists()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            snapshotRefreshLabel.text = EntityResourceBundle.message("last.update", sdf.format(snapshotFile.lastModified()))
        } else {
            snapshotRefreshLabel.text = EntityResourceBundle.message("snapshot.file.not.exists")
        }
    }

    private fun showConnectionErrorDialog(exception: Exception) {
        // A direct CancellationException gives only a warning notification, while a
        // ProcessCanceledException root cause is ignored silently; every other exception is logged
        // and shown in the error dialog, with the database type when one is known.
        if (exception is CancellationException) {
            HNotificationManager.getInstance(project)
                    .showNotification(LiquibaseResourceBundle.message("loading.database.model.canceled"), NotificationType.WARNING)
            return
        }
        val rootCause = ExceptionUtil.getRootCause(exception)
        if (rootCause is ProcessCanceledException) {
            return
        }
        Logger.getInstance(DbTablesLoaderPanel::class.java).warn("Exception when loading database model", exception)
        selectedDbProperties?.let { dbProperties ->
            DiffGeneratorErrorDialog.show(project, exception, dbProperties.type, LiquibaseResourceBundle.message("loading.database.model.error"))
        } ?: run {
            DiffGeneratorErrorDialog.show(project, exception, null, LiquibaseResourceBundle.message("loading.database.model.error"))
        }
    }

    /**
     * Returns an empty list when a connection is selected, otherwise one required-field error
     * attached to the combo box.
     */
    open fun validateAll(): List<ValidationInfo> {
        val validationInfo: MutableList<ValidationInfo> = ArrayList()
        if (dbConnectionsField.getSelectedDataSource() == null) {
            validationInfo.add(ValidationInfo(MainResourceBundle.message("field.required", EntityResourceBundle.message("db.connection")), dbConnectionsField.field))
        }
        return validationInfo
    }

    val selectedDbProperties: DbProperties?
        get() {
            return selectedDataStore?.dbProperties
        }

    val selectedDataStore: AbstractRdbmsStore?
        get() = dbConnectionsField.getSelectedDataSource() as? AbstractRdbmsStore

    var tableActionListener: TableActionListener? = null

    /**
     * Formats combo box entries; the custom-schema layout applies only to CustomDataStore values
     * when the Ultimate integration is active, the same condition used for choosing the generator.
     */
    class DataSourceCellRenderEx(val project: Project): ColoredListCellRenderer<DataStore>() {
        override fun customizeCellRenderer(list: JList<out DataStore>, value: DataStore?, index: Int, selected: Boolean, hasFocus: Boolean) {
            // Horizontal padding is zero under the Windows 10 look and scaled list padding
            // otherwise.
            val leftRightIpad = if (UIUtil.isUnderWin10LookAndFeel()) 0 else JBUIScale.scale(UIUtil.getListCellHPadding())
            ipad = JBInsets.create(1, leftRightIpad)
            val projectState = JpaPluginProjectConfig.getState(project)
            // A custom store with a blank schema renders like a plain connection; index < 0 is the
            // combo box's collapsed selected value, shown as "name (db: x, schema: y)" with the
            // database icon, while popup rows show only the schema part, indented 32 pixels with a
            // schema icon.
            if (value is CustomDataStore && HProjectUtils.hasUltimateSubscription() && projectState.reUseIdeaUltimateIntegration) {
                val customSchemaName = value.customSchemaName
                if (customSchemaName.isNullOrBlank()) {
                    customizeRdbmsCellRender(value as AbstractRdbmsStore)
                } else if (index < 0){
                    append("${value.getName()} (")
                    customizeSchemaCellRender(value, customSchemaName)
                    append(")")
                    icon = JpbUiUtil.getDbTypeIcon((value as AbstractRdbmsStore).getDbProperties().type)
                } else {
                    icon = JpaIcons.Database.Schema
                    ipad = JBInsets.create(Insets(1, 32, 1, 2))
                    customizeSchemaCellRender(value, customSchemaName)
                }
            } else if (value is AbstractRdbmsStore){
                customizeRdbmsCellRender(value)
            } else {
                // Non-RDBMS values fall back to toString, and a null value renders as empty text.
                append(value?.toString() ?: "")
            }
        }

        private fun customizeSchemaCellRender(value: CustomDataStore, customSchemaName: String?) {
            // The "db:" prefix is added only when the IDE database name is non-blank, giving
            // either "db: x, schema: y" or just "schema: y".
            val dbName = value.ideaDbName
            if (!dbName.isNullOrBlank()) {
                append("db: ")
                append(dbName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                append(", ")
            }
            append("schema: ")
            append(customSchemaName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }

        /**
         * Renders the name followed by the grayed connection URL in parentheses, with an icon
         * matching the database type.
         */
        private fun customizeRdbmsCellRender(value: AbstractRdbmsStore) {
            append(value.name)
            append(" ("+value.getDbProperties()?.url+")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            icon = JpbUiUtil.getDbTypeIcon(value.getDbProperties().type)
        }

    }

    /**
     * Receives the relation chosen in a table action, or null when none applies.
     */
    interface TableActionListener {
        fun actionPerformed(table: Relation?)
    }
}
