/*
 * Sends SQL text and generation requests to DBeaverSqlQueryService and decides which data source
 * they run against. All three DBeaverHelper methods return at once when
 * DBeaverAccessible.accessible is false. Otherwise they launch the service call on Dispatchers.IO
 * and pass failures through processError. The connection comes from the stored
 * preferredDataSourceId, which the popup built here sets when the user picks, imports or creates a
 * store. The askConnectionIfNeeded functions skip the popup when that id already matches a known
 * store. The other helpers recognise native query annotations, name result files and open scratch
 * output in a split editor.
 */
package com.telsaria.ampsbb.sql.query

import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.query.DBeaverSqlQueryService
import com.telsaria.ampsbb.dbeaver.query.model.GenerateSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.OpenSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.ProcessSqlQueryRequest
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.action
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.SqlConsoleScratchRootType
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.icons.AllIcons
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.awt.RelativePoint
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getContainingUMethod
import javax.swing.SwingConstants

object DBeaverHelper {

    /**
     * Sends the query and the optional file name to the service, to be opened against the resolved
     * connection, and returns without doing anything when no connection is found. Its error
     * callback is empty, so errors other than 405 produce nothing.
     */
    fun openQuery(query: String, fileName: String?, project: Project) {
        if (!DBeaverAccessible.accessible) return

        val connection = getDataSourceConnection(project) ?: return
        CoroutineScope(Dispatchers.IO).launch {
            DBeaverSqlQueryService.getInstance().executeQuery(
                OpenSQLQueryRequest(
                    query,
                    connection.url,
                    connection.user,
                    fileName
                ),
            ) { code, error ->
                processError(project, code, error) { }
            }
        }
    }

    /**
     * The same callback receives both the query result and, through processError, the error text
     * (empty when the text is null), so the callback itself cannot tell the two apart. On code 405
     * it is not called at all.
     */
    fun executeQuery(
        query: String,
        project: Project,
        connection: DbExecutableConnection? = null,
        callback: (String) -> Unit
    ) {
        if (!DBeaverAccessible.accessible) return

        // Falls back to the project's data source when no connection is given
        val preparedConnection = connection ?: getDataSourceConnection(project) ?: return
        CoroutineScope(Dispatchers.IO).launch {
            DBeaverSqlQueryService.getInstance().execute(
                ProcessSqlQueryRequest(
                    preparedConnection.url,
                    preparedConnection.user,
                    query
                ),
                { code, error ->
                    processError(project, code, error, callback)
                },
                callback
            )
        }
    }

    /**
     * Needs no connection lookup, unlike the other two methods: the request is passed on as given,
     * and errors are routed the same way as in executeQuery.
     */
    fun generateSqlQuery(
        project: Project,
        request: GenerateSQLQueryRequest,
        callback: (String) -> Unit
    ) {
        if (!DBeaverAccessible.accessible) return

        CoroutineScope(Dispatchers.IO).launch {
            DBeaverSqlQueryService.getInstance().generateQuery(
                request = request,
                errorCallback = { code, error -> processError(project, code, error, callback) },
                callback = callback
            )
        }
    }

}

/**
 * Code 405 shows an OK/Cancel dialog about updating the plugin, on the UI thread via invokeLater,
 * and calls DBeaverInstructionHelper.showDBeaverInstruction on OK. The callback is skipped in that
 * case. Any other code, including null, hands the callback the text, or an empty string when the
 * text is null.
 */
internal fun processError(project: Project, code: Int?, text: String?, callback: (String) -> Unit) {
    if (code == 405) {
        invokeLater {
            val result = Messages.showOkCancelDialog(
                SQLBundle.message("update.plugin.text"),
                SQLBundle.message("update.plugin.title"),
                "OK", "Cancel", AllIcons.General.Warning
            )

            if (result == Messages.OK) {
                DBeaverInstructionHelper(project).showDBeaverInstruction()
            }
        }
    } else {
        callback(text.orEmpty())
    }
}

/**
 * With no preferred id, returns the first store in list order whose properties yield a compatible
 * connection. With an id, only that store's connection counts, so a matching store without a
 * compatible connection gives null. The stores are read inside runReadAction.
 */
fun getDataSourceConnection(project: Project): DbExecutableConnection? {
    val id: String? = JpbDataSourceConfig.getInstance(project).preferredDataSourceId

    return runReadAction { DataSourceLoader.getInstance(project).customDataStores }.firstNotNullOfOrNull { dataStore ->
        val connection = dataStore.dbProperties.getDbeaverCompatibleConnection()
        if (connection == null) {
            null
        } else if (id == null || dataStore.id == id) {
            connection
        } else {
            null
        }
    }
}

/**
 * A JPA Query counts as native only when its nativeQuery attribute evaluates to true. A JDBC Query
 * is always treated as native, and any other annotation is not.
 */
fun isNativeQueryAnnotation(uAnnotation: UAnnotation): Boolean {
    if ("org.springframework.data.jpa.repository.Query" == uAnnotation.qualifiedName) {
        return uAnnotation.findAttributeValue("nativeQuery")?.evaluate() == true
    } else if ("org.springframework.data.jdbc.repository.query.Query" == uAnnotation.qualifiedName) {
        return true
    }
    return false
}

/**
 * Builds a name such as UserRepository#findAll from the enclosing class and method, and returns
 * null if either one is missing.
 */
internal fun getFileName(uAnnotation: UAnnotation): String? {
    val record = uAnnotation.getContainingUClass()?.javaPsi?.name
    val method = uAnnotation.getContainingUMethod()?.javaPsi?.name
    return if (record != null && method != null) "$record#$method" else null
}

/**
 * Returns the store whose id matches the preferred id, or null when no id is set or the id no
 * longer matches any store.
 */
internal fun getPreferredDataSource(project: Project): CustomDataStore? {
    val id: String? = JpbDataSourceConfig.getInstance(project).preferredDataSourceId
    if (id == null) {
        return null
    }
    val dataStores = runReadAction { DataSourceLoader.getInstance(project).customDataStores }
    return dataStores.firstOrNull { it.id == id }
}

/**
 * The write action is needed to create and write the file. The millisecond timestamp in the name
 * gives each call its own file; if two calls land in the same millisecond, create_if_missing finds
 * the existing file and saveText overwrites its text.
 */
internal fun createScratchFile(text: String): VirtualFile? {
    return runWriteAction {
        val scratchFile = ScratchFileService.getInstance().findFile(
            SqlConsoleScratchRootType.Instance.get(),
            "execution_result_" + System.currentTimeMillis() + ".sql",
            ScratchFileService.Option.create_if_missing
        )
        VfsUtil.saveText(scratchFile, text)
        scratchFile
    }

}

/**
 * With more than one split open, reuses the window that lies farthest right on screen instead of
 * splitting again. Otherwise it splits the current window vertically and opens the file there.
 */
internal fun openInRightSplitTab(project: Project, virtualFile: VirtualFile) {
    val editorManagerEx: FileEditorManagerEx = FileEditorManagerEx.getInstanceEx(project)

    var openWindow: EditorWindow? = null
    if (editorManagerEx.windowSplitCount > 1) {
        // the rightmost editor window on screen
        val availableWindows = editorManagerEx.windows
        openWindow = availableWindows.maxByOrNull { it.tabbedPane.component.locationOnScreen.x }
    } else {
        openWindow = editorManagerEx.currentWindow?.split(SwingConstants.VERTICAL, true, virtualFile, false)
    }

    editorManagerEx.openFile(virtualFile, openWindow)
}

/**
 * Both entry points run chooseCallback directly when a preferred store already exists. Otherwise
 * the popup is anchored to the toolbar button from the event here, or shown at the given point in
 * the function below.
 */
internal fun askConnectionIfNeededInToolbar(project: Project, e: AnActionEvent, chooseCallback: () -> Unit) {
    val popup = getPopup(project, chooseCallback) ?: return
    PopupUtil.showForActionButtonEvent(popup, e)
}
internal fun askConnectionIfNeeded(project: Project, e: RelativePoint, chooseCallback: () -> Unit) {
    val popup = getPopup(project, chooseCallback) ?: return
    popup.show(e)
}

/**
 * A null result means chooseCallback has already been called and no popup is needed.
 */
private fun getPopup(project: Project, chooseCallback: () -> Unit): ListPopup? {
    val defaultDataSource = getPreferredDataSource(project)
    if (defaultDataSource != null) {
        chooseCallback()
        return null
    }
    return createCustomPopup(project, chooseCallback)
}

/**
 * Builds three sections: stores already configured, detected stores not yet configured, and an
 * entry that adds a new connection. Picking a configured store saves its id as preferred and then
 * calls chooseCallback.
 */
private fun createCustomPopup(project: Project, chooseCallback: () -> Unit): ListPopup {
    val (createdDataStores, notCreatedDataStores) = getDataStores(project)

    val group = DefaultActionGroup()

    group.addAll(
        createdDataStores.map {
            // A blank name falls back to the description.
            val name = it.name.takeIf { it.isNotBlank() } ?: it.description
            action(JpbUiUtil.getDbPropertiesIcon(it.dbProperties), name) {
                JpbDataSourceConfig.getInstance(project).preferredDataSourceId = it.id
                chooseCallback()
            }
        }
    )

    group.addSeparator(SQLBundle.message("detectedDataSources"))

    group.addAll(
        notCreatedDataStores.map {
            val name = it.name.takeIf { it.isNotBlank() } ?: it.description
            action(JpbUiUtil.getDbPropertiesIcon(it.dbProperties), name) {
                // Creating the store may be cancelled, which gives null, and then nothing happens.
                // Only an AbstractRdbmsStore becomes the preferred store and triggers
                // chooseCallback; any other created store only gets the notification.
                val dataStore = DataStoreManagerExtension.getInstance().createDataStore(project, it)
                if (dataStore == null) {
                    return@action
                }
                HNotificationManager.getInstance(project).showNotification(
                    PmResourceBundle.message("db.connection.0.has.been.created", dataStore.name),
                    NotificationType.INFORMATION
                )
                if (dataStore is AbstractRdbmsStore) {
                    JpbDataSourceConfig.getInstance(project).preferredDataSourceId = dataStore.id
                    chooseCallback()
                }
            }
        }
    )

    group.addSeparator()

    group.add(action(JpaIcons.Tree.DATA_STORES, SQLBundle.message("add.db.connection")) {
        // Works like the detected-store entries above, but starts from no template store and shows
        // no notification.
        val dataStore = DataStoreManagerExtension.getInstance().createDataStore(project)
        if (dataStore == null) {
            return@action
        }
        if (dataStore is AbstractRdbmsStore) {
            JpbDataSourceConfig.getInstance(project).preferredDataSourceId = dataStore.id
            chooseCallback()
        }
    })

    // Speed search lets the user filter the entries by typing.
    return JBPopupFactory.getInstance().createActionGroupPopup(
        SQLBundle.message("popup.selectDefaultDb.title"),
        group,
        DataContext.EMPTY_CONTEXT,
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        false
    )
}

/**
 * Splits the stores into configured ones and detected ones whose URL matches no configured store,
 * so each detected source is offered only once. Example: configured URLs {a, b} and detected URLs
 * {b, c} leave only c in the second list. Null URLs compare equal to each other.
 */
private fun getDataStores(project: Project): Pair<List<CustomDataStore>, List<CustomDataStore>> {
    val dataSourceLoader = DataSourceLoader.getInstance(project)
    val createdDataStores: List<CustomDataStore> = dataSourceLoader.customDataStores
    val createdDataStoresUrls: Set<String?> = createdDataStores.map { it -> it.dbProperties.url }.toSet()
    val detectedDataStores: List<CustomDataStore> = dataSourceLoader.getDetectedDataStoresBlocking()
    val notCreatedDataSources: List<CustomDataStore> =
        detectedDataStores.filter { !createdDataStoresUrls.contains(it.dbProperties.url) }
    return Pair(createdDataStores, notCreatedDataSources)
}

/**
 * Appends a semicolon only when the last character is not already one, so "select 1" becomes
 * "select 1;". An empty string throws NoSuchElementException from last().
 */
internal fun String.addSemicolonIfMissing(): String = if (last() == ';') this else "$this;"
