/*
 * Shows the folders of one cloud, fetched through YCClient for a connection. A fetch starts once
 * both a connection and a cloud id are known, and again whenever either changes to a new non-null
 * value. Each load runs in a child coroutine on the EDT, with the fetch under background progress.
 * The model first shows a Loading placeholder, then folder items or an Error placeholder. Atomic
 * flags allow one load at a time and restart it when a newer request arrives. The extension
 * functions feed observable properties into the setters, queue a folder id to select, and copy the
 * selected folder back into a property.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.client.YCClient
import com.telsaria.ampintellij.yc.client.YCClientCoroutineScopeHolder
import com.telsaria.ampintellij.yc.client.YCClientUtils
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.collectionModel
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.telsaria.ampintellij.yc.client.YCCloud
import com.telsaria.ampintellij.yc.client.YCFolder
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

/**
 * Combobox element with lazily loading folders from YC.
 * Requires connection and cloudId
 */
class YCFolderComboBox(
    private val project: Project,
    connection: YCConnection? = null,
    cloudId: String? = null,
) : ComboBox<YCFolderComboBox.Item>(CollectionComboBoxModel()) {
    /**
     * The coroutine scope is a child of the client's scope, so each load launched below runs
     * inside it.
     */
    private val coroutineScope = YCClientCoroutineScopeHolder.createChildScope("YCFolderComboBox")
    private val myIsLoading = AtomicBoolean(false)
    /**
     * Set when load is called during a running load. It is cleared and acted on when that load's
     * fetch returns.
     */
    private val myReloadRequested = AtomicBoolean(false)
    /**
     * Holds a folder id until a successful load consumes it. Failed or restarted loads leave it in
     * place.
     */
    private val mySelectOnLoad = AtomicReference<String>(null)
    private var myConnection: YCConnection? = connection
    private var myCloudId: String? = cloudId

    init {
        isSwingPopup = false
        renderer = Renderer()
        // Loads only when the constructor received both a connection and a cloud id. Otherwise
        // load returns at once.
        load()
    }

    /**
     * Null is ignored, so clearing the bound property keeps the last connection. An equal
     * connection triggers no reload.
     */
    fun setConnection(connection: YCConnection?) {
        if (connection != null) {
            if (myConnection != connection) {
                myConnection = connection
                load()
            }
        }
    }

    fun setCloudId(cloudId: String?) {
        if (cloudId != null) {
            if (myCloudId != cloudId) {
                myCloudId = cloudId
                load()
            }
        }
    }

    /**
     * This does not select anything now. The id is matched against the items of the next
     * successful load.
     */
    fun selectAfterLoad(folderId: String) {
        mySelectOnLoad.set(folderId)
    }

    /**
     * The combo is disabled while loading so the placeholder cannot be picked.
     */
    fun enableLoadingState() {
        collectionModel.replaceAll(listOf(Item.Loading))
        collectionModel.selectedItem = collectionModel.getElementAt(0)
        isEnabled = false
    }

    private fun load() {
        val connection = myConnection ?: return
        val cloudId = myCloudId ?: return
        load(connection, cloudId)
    }

    private fun load(connection: YCConnection, cloudId: String) {
        // Only one load runs at a time; a request made while loading discards the running load's
        // result and starts a new load once it finishes.
        if (myIsLoading.compareAndSet(false, true)) {
            // ModalityState.any lets this run on the EDT even while a modal dialog is open, which
            // matters for a combo shown inside a dialog.
            coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                enableLoadingState()
                // The fetch suspends off the EDT. runCatching turns a thrown failure into a failed
                // Result, which the Error branch handles.
                val folders = withBackgroundProgress(project, YCBundle.message("folders.loading")) {
                    runCatching {
                        YCClient.withConnection(connection) {
                            YCClientUtils.loadFolders(it, cloudId)
                        }
                    }
                }
                if (myReloadRequested.getAndSet(false)) {
                    // A newer request arrived while loading; its load replaces this result.
                    myIsLoading.set(false)
                    // The no-argument load reads the current fields, so the restart uses the
                    // newest connection and cloud id.
                    load()
                    return@launch
                }
                if (folders.isSuccess) {
                    collectionModel.replaceAll(folders.getOrThrow().map { Item.Folder(it) })
                    isEnabled = true
                    myIsLoading.set(false)

                    // For example, if "b1" was queued and the loaded folders are a1 and b1, then
                    // b1 is selected. If "b1" is not found, the first folder is selected.
                    val preselected = mySelectOnLoad.getAndSet(null)?.let { folderId -> findItemByFolderId(folderId) }
                    if (preselected != null) {
                        collectionModel.selectedItem = preselected
                    } else {
                        // An empty folder list leaves nothing selected.
                        if (collectionModel.size > 0) {
                            collectionModel.selectedItem = collectionModel.getElementAt(0)
                        }
                    }
                }
                if (folders.isFailure) {
                    collectionModel.replaceAll(listOf(Item.Error))
                    isEnabled = false
                    myIsLoading.set(false)
                    // Selecting the Error placeholder fires selection listeners, but bindSelected
                    // ignores non-folder items.
                    collectionModel.selectedItem = collectionModel.getElementAt(0)
                }
            }
        } else {
            myReloadRequested.set(true)
        }
    }

    private fun findItemByFolderId(folderId: String): Item? {
        for (i in 0..<collectionModel.size) {
            val item = collectionModel.getElementAt(i)
            if (item is Item.Folder && item.folder.id == folderId) {
                return item
            }
        }
        return null
    }

    /**
     * Loading and Error are singletons, so the renderer and listeners tell them apart by type.
     */
    sealed interface Item {
        object Loading: Item

        object Error: Item

        class Folder(val folder: YCFolder): Item
    }

    class Renderer : ColoredListCellRenderer<Item>() {
        override fun customizeCellRenderer(
            list: JList<out Item>,
            value: Item?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            when (value) {
                is Item.Loading -> {
                    append("Loading...")
                }
                is Item.Error -> {
                    append("Error loading data")
                }
                is Item.Folder -> {
                    append(value.folder.name)
                    // For example, a folder named "dev" with id "f1" renders as "dev" followed by
                    // a grayed " (f1)".
                    append(" (" + value.folder.id + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
                else -> null
            }
        }
    }
}

fun Row.ycFolderComboBox(project: Project): Cell<YCFolderComboBox> =
    cell(YCFolderComboBox(project))

fun Cell<YCFolderComboBox>.bindConnection(connectionProp: ObservableProperty<YCConnection?>): Cell<YCFolderComboBox> =
    applyToComponent {
        // The current value is applied first, then later changes. A null value is ignored by
        // setConnection.
        setConnection(connectionProp.get())
        connectionProp.afterChange {
            setConnection(it)
        }
    }

fun Cell<YCFolderComboBox>.bindCloudId(cloudIdProp: ObservableProperty<String?>): Cell<YCFolderComboBox> =
    applyToComponent {
        setCloudId(cloudIdProp.get())
        cloudIdProp.afterChange {
            setCloudId(it)
        }
    }

fun Cell<YCFolderComboBox>.bindCloud(cloudIdProp: ObservableProperty<YCCloud?>): Cell<YCFolderComboBox> {
    // The cloud property is mapped to its id. A null cloud gives a null id, which setCloudId
    // ignores.
    return bindCloudId(cloudIdProp.transform { it?.id })
}

fun Cell<YCFolderComboBox>.selectFolder(folderId: String?): Cell<YCFolderComboBox> =
    applyToComponent {
        // A null or blank id queues nothing, so the first loaded folder is selected by default.
        if (!folderId.isNullOrBlank()) {
            selectAfterLoad(folderId)
        }
    }

fun Cell<YCFolderComboBox>.bindSelected(prop: ObservableMutableProperty<YCFolder?>): Cell<YCFolderComboBox> =
    applyToComponent {
        // Skips re-entrant updates while the property is being set
        val mutex = AtomicBoolean()
        whenItemSelected {
            // Placeholder selections are skipped, so during a reload or after an error the
            // property keeps the last folder chosen.
            if (it is YCFolderComboBox.Item.Folder && mutex.compareAndSet(false, true)) {
                try {
                    prop.set(it.folder)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
