/*
 * Adapts the Liquibase diff change-log action to produce Flyway versioned migrations in SQL. It
 * does this by overriding hooks of CreateDiffChangeLogAction: file extension, dialog titles, the
 * creation dialog and the preview dialog. Visibility is decided by a CreateFlywayVersionedAction
 * instance, so this action appears wherever the empty-migration action does. The preview hook
 * receives the generated change-log XML tag and hands it to a Flyway preview dialog with a tree
 * builder and the FlywayTreeRender renderer. If that dialog is confirmed, the preview hook writes
 * the migration files, reports them through the event and notifies PftService.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.flyway.ui.FlywayDiffPreviewDialog
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.action.ChangeLogCreationInfo
import com.telsaria.ampjpb.liquibase.action.CreateDiffChangeLogAction
import com.telsaria.ampjpb.liquibase.action.DiffChangeLogCreationDialog
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeCellRender
import com.telsaria.ampjpb.ui.settings.db.FlywayConfigurable
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

/**
 * The text and icon have defaults so subclasses can pass their own label and icon while reusing
 * the diff flow.
 */
open class CreateDiffFlywayAction(
        text: String = FlywayResourceBundle.message("flyway.versioned.migration"),
        icon: Icon = JpaIcons.Liquibase.DiffLiquibaseChangelog
) : CreateDiffChangeLogAction(text, icon) {

    companion object {
        const val ID = "com.telsaria.ampjpb.createDiffFlywayAction"
    }

    override val diffDialogTitle: String = FlywayResourceBundle.message("flyway.diff.versioned.migration")

    /**
     * Used only for its customUpdate, so visibility rules stay defined in one place rather than
     * being copied here.
     */
    private val delegateAction = CreateFlywayVersionedAction()
    /**
     * Overridden to false for the base class, which declares this flag.
     */
    override val isCrossDbmsSupport = false

    override fun customUpdate(e: AnActionEvent, project: Project) {
        delegateAction.customUpdate(e, project)
    }

    override fun showChangeLogPreviewDialog(
            e: AnActionEvent?,
            project: Project,
            changeLogTag: XmlTag,
            dbProperties: DbProperties,
            persistenceUnitName: String?
    ) {
        // The target directory and file name come from the event, so a null event leaves them to
        // whatever those helpers return for null.
        val changeLogTreeBuilder = FlywayChangeLogTreeBuilder(project, persistenceUnitName, getSelectedDirectory(e), getChangeLogFileName(e), dbProperties)
        // The single map entry is keyed by null because there is one change log, not one per name;
        // the last argument is true only for an event from the "JpaPaletteDiffAction" place, and
        // false when there is no event.
        val dialog = FlywayDiffPreviewDialog(project, mapOf(null to changeLogTag), persistenceUnitName,
                FlywayTreeRender(), changeLogTreeBuilder,
                "com.telsaria.ampjpb.flywayPreviewDialogActionGroup", e?.let { ActionUtils.isActionInPlace(it, "JpaPaletteDiffAction") } ?: false)
        // Nothing is saved or reported if the user cancels the preview.
        if (dialog.showAndGet()) {
            val psiFiles = dialog.saveToFlywayMigrations()
            if (e != null)
                // mapNotNull drops any saved PsiFile that has no backing virtual file, so only
                // real files are reported as results.
                ActionUtils.setResultFiles(e, psiFiles.mapNotNull { psiFile -> psiFile.virtualFile })
            // Runs only after a confirmed save, under the CHANGE_LOG place.
            PftService.getInstance().update(PremPlace.CHANGE_LOG)
        }
    }

    override val fileExt: String
        get() = "sql"

    override fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo {
        val dialog = object : DiffChangeLogCreationDialog(project) {
            init {
                // From the palette diff place the dialog is titled as a DDL diff; from anywhere
                // else it is titled as a Flyway versioned migration.
                title = if (ActionUtils.isActionInPlace(e, "JpaPaletteDiffAction")) LiquibaseResourceBundle.message("diff.ddl") else FlywayResourceBundle.message("flyway.diff.versioned.migration")
            }

            override fun getHelpId(): String {
                return JpaHelpConstants.PluginDoc.generalDifferentialScriptsGenerationFlow
            }

            override fun getConfigurableName(): String {
                return FlywayConfigurable.DISPLAY_NAME
            }
        }
        // If no module or persistence unit is found, the dialog keeps its own default selection.
        e.guessPreferredPersistenceUnit()?.let { dialog.setSelectedPersistenceUnit(it) }
        return dialog
    }

    // First persistence unit of the module in the event context, if any
    protected fun AnActionEvent.guessPreferredPersistenceUnit(): PersistenceUnit? {
        // Returns null when the event context carries no module.
        val module = getData(PlatformDataKeys.MODULE) ?: return null
        return PersistenceUnitLoader.getInstance(module.project).getPersistenceUnits(module).firstOrNull()
    }

    /**
     * Renders change-log nodes in the preview tree as versioned migrations and leaves every other
     * node to the default renderer.
     */
    class FlywayTreeRender : DefaultChangeLogTreeCellRender() {
        override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean,
                                           expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
            // Values that are not DefaultMutableTreeNode get no text or icon from this renderer.
            if (value is DefaultMutableTreeNode) {
                val userObject = value.userObject
                if (userObject is ChangeLogModel) {
                    // Bold file name, followed by a grey suffix that marks it as a versioned
                    // migration.
                    append(userObject.fileName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                    append(" Versioned migration", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    icon = JpaIcons.Liquibase.Changelog
                } else {
                    super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
                }
            }
        }

        override fun getLocationString(tagName: String): String {
            // The location text is the tag name split at camel-case boundaries.
            return HProjectUtils.separateByCamelCase(tagName)
        }
    }
}
