/*
 * Shows the service accounts of one folder, fetched through a connection, in a combo box, and adds
 * UI DSL helpers that bind it to observable properties. Setting a new connection or folder calls
 * load(), which only proceeds once both are known. A load shows a Loading placeholder, fetches the
 * list under background progress, then fills the model or shows an Error item. An atomic flag
 * allows only one load at a time. An id stored by selectAfterLoad is used once, on the next
 * successful load, to preselect an item.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.client.YCClient
import com.telsaria.ampintellij.yc.client.YCClientCoroutineScopeHolder
import com.telsaria.ampintellij.yc.client.YCClientUtils
import com.telsaria.ampintellij.yc.client.YCServiceAccount
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.collectionModel
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.telsaria.ampintellij.yc.client.YCFolder
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

class YCServiceAccountComboBox(
    private val project: Project,
    connection: YCConnection? = null
) : ComboBox<YCServiceAccountComboBox.Item>(CollectionComboBoxModel()) {

    /**
     * Set while a load coroutine is running and cleared in every branch that ends it, including
     * the reload branch.
     */
    private val myIsLoading = AtomicBoolean(false)
    /**
     * Holds an id to select after the next successful load. It is cleared only by a success, so it
     * survives failed or superseded loads.
     */
    private val mySelectOnLoad = AtomicReference<String?>(null)

    private var myConnection: YCConnection? = connection
    private var myFolderId: String? = null

    private val coroutineScope = YCClientCoroutineScopeHolder.createChildScope(
        "YCServiceAccountComboBox"
    )

    init {
        setSwingPopup(false)

        renderer = Renderer()
        // Returns at once here because myFolderId is still null. The first real load waits for
        // setFolder.
        load()
    }

    fun setConnection(connection: YCConnection?) {
        // A null connection is ignored, so clearing the connection keeps the last list on screen.
        if (connection != null && myConnection != connection) {
            myConnection = connection
            load()
        }
    }

    fun setFolder(folderId: String?) {
        // Null, blank or unchanged folder ids do nothing. For example, calling setFolder("a")
        // twice loads only once.
        if (folderId != null && folderId.isNotBlank() && folderId != myFolderId) {
            myFolderId = folderId
            load()
        }
    }

    /**
     * A later call replaces an earlier pending id. The value is matched against service account
     * ids, not folder ids.
     */
    fun selectAfterLoad(folderId: String) {
        mySelectOnLoad.set(folderId)
    }

    fun enableLoadingState() {
        collectionModel.replaceAll(listOf(Item.Loading))
        collectionModel.selectedItem = collectionModel.getElementAt(0)
        isEnabled = false
    }

    private fun load() {
        val connection = myConnection ?: return
        val folderId = myFolderId?.takeIf { it.isNotBlank() } ?: return

        load(connection, folderId)
    }

    private fun load(connection: YCConnection, folderId: String) {
        // A load requested while another is running is not started at once; the running load
        // reloads when it finishes if the connection or folder changed meanwhile.
        if (myIsLoading.compareAndSet(false, true)) {
            // Runs on the EDT with any modality, so model updates also happen while a modal dialog
            // is open. The suspend call below frees the EDT during the fetch.
            coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                enableLoadingState()
                val result = withBackgroundProgress(project, "Loading Yandex Cloud service accounts") {
                    // Exceptions from the client become a failed Result. They then take the Error
                    // branch instead of escaping the coroutine.
                    runCatching {
                        YCClient.withConnection(connection) {
                            YCClientUtils.loadServiceAccounts(this, folderId)
                        }
                    }
                }
                // Compares the captured arguments with the current fields. The flag is cleared
                // first so the nested load() can pass its compareAndSet and fetch for the newer
                // values.
                if (connection != myConnection || folderId != myFolderId) {
                    myIsLoading.set(false)
                    load()
                    return@launch
                }
                result.onSuccess { serviceAccounts ->
                    collectionModel.replaceAll(serviceAccounts.map(Item::ServiceAccount))
                    isEnabled = true
                    myIsLoading.set(false)
                    // Reads and clears the pending id in one step. If no account has that id, the
                    // first item is selected instead.
                    val preselected = mySelectOnLoad.getAndSet(null)
                        ?.let { findItemByServiceAccountId(it) }
                    if (preselected != null) {
                        collectionModel.selectedItem = preselected
                    } else if (collectionModel.size > 0) {
                        collectionModel.selectedItem = collectionModel.getElementAt(0)
                    }
                }
                // mySelectOnLoad is left untouched here, so a pending preselection still applies
                // after a later successful load.
                result.onFailure { e ->
                    collectionModel.replaceAll(listOf(Item.Error))
                    isEnabled = false
                    myIsLoading.set(false)
                    collectionModel.selectedItem = collectionModel.getElementAt(0)
                }
            }
        }
    }

    /**
     * Linear scan that skips Loading and Error items through the safe cast and returns the first
     * matching id.
     */
    private fun findItemByServiceAccountId(id: String): Item? {
        for (i in 0 until collectionModel.size) {
            val item = collectionModel.getElementAt(i)
            if ((item as? Item.ServiceAccount)?.serviceAccount?.id == id) {
                return item
            }
        }
        return null
    }

    class Renderer : SimpleListCellRenderer<Item>() {
        override fun customize(
            list: JList<out Item>,
            value: Item?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            text = when (value) {
                is Item.ServiceAccount -> value.serviceAccount.name
                is Item.Loading -> "Loading..."
                is Item.Error -> "Error loading data"
                null -> ""
            }
        }
    }

    /**
     * Sealed, so the renderer's when needs no else branch.
     */
    sealed interface Item {
        object Loading : Item
        object Error : Item
        class ServiceAccount(val serviceAccount: YCServiceAccount) : Item
    }
}

/**
 * Creates the box with no connection. Nothing loads until a connection and a folder are supplied,
 * for example through bindConnection and bindFolder.
 */
fun Row.ycServiceAccountComboBox(project: Project): Cell<YCServiceAccountComboBox> =
        cell(YCServiceAccountComboBox(project))

fun Cell<YCServiceAccountComboBox>.bindConnection(connectionProp: ObservableProperty<YCConnection?>): Cell<YCServiceAccountComboBox> = applyToComponent {
    // Applies the current value immediately, then follows later changes.
    setConnection(connectionProp.get())
    connectionProp.afterChange { connection -> setConnection(connection) }
}

fun Cell<YCServiceAccountComboBox>.bindFolder(folderProp: ObservableProperty<YCFolder?>)  = applyToComponent {
    // A null folder gives a null id, which setFolder ignores.
    folderProp.get().apply { setFolder(this?.id) }
    folderProp.afterChange { folder -> setFolder(folder?.id) }
}

fun Cell<YCServiceAccountComboBox>.bindSelected(prop: ObservableMutableProperty<YCServiceAccount?>): Cell<YCServiceAccountComboBox> = applyToComponent {
    // Skips selections that arrive while the property is already being updated
    val mutex = AtomicBoolean()
    // Only real accounts are written to the property. Selecting the Loading or Error placeholder
    // leaves the property's last value as it is.
    whenItemSelected {
        when (it) {
            is YCServiceAccountComboBox.Item.ServiceAccount -> {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        prop.set(it.serviceAccount)
                    } finally {
                        mutex.set(false)
                    }
                }
            }
            else -> {}
        }
    }
}

fun Cell<YCServiceAccountComboBox>.selectServiceAccount(serviceAccountId: String?) = applyToComponent {
    // Only records the id for the next successful load. It does not change the selection in the
    // list already shown.
    if (!serviceAccountId.isNullOrBlank()){
        selectAfterLoad(serviceAccountId)
    }
}
