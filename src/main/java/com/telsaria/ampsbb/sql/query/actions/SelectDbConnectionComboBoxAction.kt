/*
 * Provides a toolbar combo box for .sql files that shows the preferred data source and lets the
 * user switch it. update labels the button with the preferred source's name and icon, or a
 * placeholder when none is set. The popup lists data stores filtered by DBeaver compatibility and
 * loaded schema. Picking one stores its id as the project's preferredDataSourceId, which later
 * updates read back through getPreferredDataSource. createCustomComponent wraps the standard combo
 * button in a non-focusable panel.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampintellij.ui.action
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.query.getPreferredDataSource
import com.telsaria.ampsbb.sql.schema.DatasourceSchemaStorage
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.EmptyActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

class SelectDbConnectionComboBoxAction : ComboBoxAction() {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        // Without a project, the presentation keeps whatever state it already had.
        val project = e.project ?: return

        val presentation = e.presentation
        val isAcceptableFile = with(ActionUtils) { e.getVirtualFile() }?.extension == "sql"
        // Any file that is missing or has a different extension hides the combo entirely.
        if (!isAcceptableFile) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        val preferredDataSource = getPreferredDataSource(project)

        if (preferredDataSource != null) {
            presentation.text = preferredDataSource.name
            presentation.icon = JpbUiUtil.getDbPropertiesIcon(preferredDataSource.dbProperties)
        } else {
            presentation.text = "[DB Connection]"
            presentation.icon = JpaIcons.Tree.DATA_STORES
        }
    }

    override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return EmptyActionGroup() as DefaultActionGroup

        return getDbeaverCompatibleUrls(project).map { dbeaverUrl ->
            action(JpbUiUtil.getDbPropertiesIcon(dbeaverUrl.dbProperties), dbeaverUrl.name) {
                // Only the stored id changes here. The button's text and icon follow on the next
                // update, which reads the preferred source again.
                JpbDataSourceConfig.getInstance(project).preferredDataSourceId = dbeaverUrl.id
            }
        }.toGroup()
    }

    private fun List<AnAction>.toGroup() = DefaultActionGroup(this)

    private fun getDbeaverCompatibleUrls(project: Project): List<CustomDataStore> {
        // The data store list is read inside a read action. The schema lookups below run after it
        // has finished.
        val allDataStores = runReadAction { DataSourceLoader.getInstance(project).customDataStores }
        val storage = DatasourceSchemaStorage.getInstance(project)

        return allDataStores.filter {
            // A store whose properties give no DBeaver-compatible connection is dropped via
            // return@filter false. Otherwise it is kept only when getDbModel returns a non-empty
            // model, since == true turns a null result into false.
            storage.getDbModel(it.dbProperties.getDbeaverCompatibleConnection() ?: return@filter false)?.isNotEmpty() == true
        }
    }

    override fun createCustomComponent(presentation: Presentation, place: String): JPanel {
        val panel = JPanel(GridBagLayout())
        val button = ComboBoxButton(this, presentation)
        // The button sits in cell 0,0 with weight 1.0 on both axes, filling the panel and leaving
        // a 3-pixel inset on every side.
        panel.add(button, GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, JBUI.insets(3), 0, 0))
        panel.isFocusable = false
        return panel
    }
}
