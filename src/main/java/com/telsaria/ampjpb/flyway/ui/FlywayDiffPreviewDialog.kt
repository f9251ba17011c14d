/*
 * Shows a preview of Flyway versioned migrations on top of the shared changelog preview dialog. It
 * swaps in a FlywayDiffTree and gives each FlywayChangeModel node its own panel. A changelog node
 * shows the base details above an editor holding the joined SQL of its changes.
 * saveToFlywayMigrations walks every changelog node and builds its SQL the same way. It then
 * copies that SQL to the clipboard, opens it in a database console, writes it as a new migration
 * file, or appends it to an existing file in the chosen directory. Settings, including the first
 * changelog's directory, are saved before anything is written.
 */
package com.telsaria.ampjpb.flyway.ui

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.action.FlywayChangeLogTreeBuilder
import com.telsaria.ampjpb.flyway.action.FlywayChangeModel
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel.SaveType
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeCellRender
import com.telsaria.ampjpb.ui.liquibase.PreviewDialogSettings
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.OpenDbConsole
import com.telsaria.ampjpb.util.FileUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.datatransfer.StringSelection

import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

class FlywayDiffPreviewDialog(
        project: Project,
        changeLogs: Map<DataStore?, XmlTag>,
        persistenceUnitName: String?,
        treeRenderer: TreeCellRenderer? = null,

        val flywayChangeLogTreeBuilder: FlywayChangeLogTreeBuilder,
        toolbarActionsGroup: String,
        isGenerateToSelectedEditor: Boolean = false,
        // A migration is always SQL and includes nothing, so neither a file type nor an include is
        // offered (as the Flyway generators of DiffScriptGenerator set it).
        previewDialogSettings: PreviewDialogSettings = PreviewDialogSettings(
                includeSettingsEnabled = false,
                fileTypeSettingsEnabled = false,
                availableSaveTypes = mutableListOf(SaveType.File, SaveType.Scratch, SaveType.Clipboard).apply {
                    /**
                     * The database console target is added only when an Ultimate subscription is
                     * detected, and this list is built when the default argument is evaluated.
                     */
                    if (HProjectUtils.hasUltimateSubscription())
                        add(SaveType.DatabaseConsole)
                }
        )

) : ChangeLogPreviewDialog(
        project,
        changeLogs,
        persistenceUnitName,
        previewDialogSettings,
        treeRenderer,
        flywayChangeLogTreeBuilder,
        toolbarActionsGroup,
        isGenerateToSelectedEditor,
        dbProperties = flywayChangeLogTreeBuilder.dbProperties
) {

    init {
        title = FlywayResourceBundle.message("flyway.versioned.migration.preview")
    }

    override fun createTree(): ChangeLogTree {
        val tree = FlywayDiffTree(project, changeLogs, settings, toolbarActionsGroup, changeLogTreeBuilder, disposable)
        // A caller-supplied renderer wins, otherwise the default changelog renderer is used.
        tree.cellRenderer = treeRenderer ?: DefaultChangeLogTreeCellRender()
        return tree
    }

    override fun createNodeDetailsPanel(selectedNode: DefaultMutableTreeNode): JComponent? {
        val userObjectNode = selectedNode.userObject
        // A FlywayChangeModel node gets its own panel with the builder's database properties and
        // never reaches the base dialog.
        if (userObjectNode is FlywayChangeModel) {
            return FlywayChangePanel(this, selectedNode, userObjectNode, flywayChangeLogTreeBuilder.dbProperties)
        }
        val nodeDetailsPanel = super.createNodeDetailsPanel(selectedNode)
        // A changelog node keeps the base panel on top and adds the SQL editor below it, but if
        // the base panel is null the null is returned unchanged.
        if (userObjectNode is ChangeLogModel && nodeDetailsPanel != null) {
            val panel = BorderLayoutPanel(10, 4)
            panel.addToTop(nodeDetailsPanel)
            panel.addToCenter(createSqlPanel(selectedNode))
            return panel
        }
        return nodeDetailsPanel
    }

    private fun createSqlPanel(changeLogNode: DefaultMutableTreeNode): JComponent {
        val sql = collectChangeLogSource(changeLogNode)
        return getTextEditor(sql).component
    }

    private fun collectChangeLogSource(changeLogNode: DefaultMutableTreeNode): String {
        // Gathers the ChangeModel nodes under the given node and keeps only the FlywayChangeModel
        // ones. Their SQL is joined with a blank line, so changes "A;" and "B;" give "A;\n\nB;". A
        // node with no such changes yields an empty string, which the save path skips.
        return changeLogNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
                .mapNotNull { it.userObject as? FlywayChangeModel }
                .joinToString(separator = "\n\n") { it.sql }
    }

    // Migration SQL is shown exactly as generated, with no reformatting.
    override fun reformatSource(source: String) = source

    // The preview editor uses the same "sql" extension as the files that get written.
    override val editorExt get() = fileExt

    override fun getHelpId() = JpaHelpConstants.PluginDoc.previewWindowActions

    override fun changeLogOutsideMsg(changeLogModel: ChangeLogModel, changeLogDir: String): Nothing? {
        // No message is produced here for a directory outside the expected location.
        return null
    }

    override fun changeLogDirRequiredMsg(changeLogModel: ChangeLogModel): String {
        return FlywayResourceBundle.message("change.log.field.is.required", "Directory", changeLogModel.fileName)
    }

    override fun changeLogNameRequiredMsg(changeLogDir: String): String {
        return FlywayResourceBundle.message("change.log.field.is.required", "File name", changeLogDir)
    }

    // No Flyway-specific check applies, so every changelog node passes this step.
    override fun specificValidateChangeLogNode(changeLogNode: DefaultMutableTreeNode) = true

    protected val directory: String?
        get() = (tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).firstOrNull()
            ?.userObject as? ChangeLogModel)?.directory

    override fun saveSettings() {
        super.saveSettings()
        // Runs after the base settings are saved, so the remembered directory reflects the current
        // tree.
        DatabaseMigrationConfig.getInstance(project).state.lastSelectedDirectory = directory
    }

    // Returns the files created or appended, in tree order. Clipboard and console targets add
    // nothing to the list.
    fun saveToFlywayMigrations(): List<PsiFile> {
        saveSettings()
        val changeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
        val result = mutableListOf<PsiFile>()
        changeLogNodes.forEach { changeLogNode ->
            val changeLogModel = changeLogNode.userObject as ChangeLogModel
            val migrationSource = collectChangeLogSource(changeLogNode)

            // A changelog whose changes produce only blank SQL is skipped, whatever its save type.
            if (migrationSource.isBlank()) {
                // skip appending an empty file
                return@forEach
            } else if (changeLogModel.saveType == SaveType.Clipboard) {
                // Each clipboard target replaces the clipboard contents, so with several only the
                // last one's SQL remains.
                CopyPasteManager.getInstance().setContents(StringSelection(migrationSource))
                HNotificationManager.getInstance(project).showNotification(MainResourceBundle.message("copied.to.clipboard"))
                return@forEach
            } else if (changeLogModel.saveType == SaveType.DatabaseConsole) {
                copyToConsole(migrationSource, changeLogModel.dbConnection)
                return@forEach
            }

            val changeLogPath = changeLogModel.getDirectoryAbsolutePath(project)
            val fileName = changeLogModel.fileName
            // Looks for a file with this name and the "sql" extension already present in the
            // changelog's directory.
            val versionedFile = FileUtils.getFileInDirectory(changeLogPath, fileName, fileExt, project)

            val file = if (versionedFile == null) {
                // The name is stripped of its extension before the migration creator adds its own.
                // A directory that cannot be found or created throws, and a null result from the
                // creator skips the node.
                val fileName = FileUtils.getFileNameWithoutExt(changeLogModel.fileName, fileExt)
                val changelogDir = FileUtils.getOrCreateDir(changeLogPath, project)
                        ?: error("Could not find or create changelog file: ${changeLogModel.directory}")
                FlywayCreator.getInstance(project)
                        .createMigrationFile(changelogDir, fileName, migrationSource) ?: return@forEach
            } else {
                val versionedVf = versionedFile.virtualFile

                // Runs inside a write command because it changes file content. The new SQL follows
                // the existing text after a newline.
                WriteCommandAction.writeCommandAction(project).withName("Append Changes to Exists Migration File")
                        .run<Throwable> {
                            VfsUtil.saveText(versionedVf, VfsUtil.loadText(versionedVf).plus("\n$migrationSource"))
                        }
                versionedFile
            }
            result.add(file)
        }

        // Opens only the last saved file, without requesting focus.
        result.lastOrNull()?.navigate(false)

        return result
    }

    private fun copyToConsole(migrationSource: String, dataStore: DataStore?) {
        // The builder's properties are used unless they are MockDbProperties. In that case the
        // data store's properties are used, and if the store is not an AbstractRdbmsStore nothing
        // is opened.
        val dbProperties = if (flywayChangeLogTreeBuilder.dbProperties !is MockDbProperties) {
            flywayChangeLogTreeBuilder.dbProperties
        } else {
            (dataStore as? AbstractRdbmsStore)?.dbProperties ?: return
        }
        // Without a URL there is no connection to open a console on, so the call returns quietly.
        val url = dbProperties.urlWithoutParams ?: return
        val username = dbProperties.user

        // If no console service is available, nothing happens.
        OpenDbConsole.getInstance(project)?.openConsole(url, username, migrationSource)
    }

    override val fileExt: String
        get() = "sql"

    override fun getConfigurableName(): String {
        return "Diff Changes"
    }
}
