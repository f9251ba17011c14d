/*
 * Shows the clouds reachable through a connection in a combo box, with placeholder entries while
 * they load or after a failure. Each load starts on the EDT in a child coroutine scope and runs
 * the fetch under a background progress. An atomic flag keeps only one load running at a time, and
 * a cloud id queued beforehand is selected once the list arrives. UI DSL extensions put the box
 * into a row, feed it connection changes from an observable property, queue an id to preselect,
 * and copy the selected cloud into a mutable property.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.client.YCClient
import com.telsaria.ampintellij.yc.client.YCClientCoroutineScopeHolder
import com.telsaria.ampintellij.yc.client.YCClientUtils
import com.telsaria.ampintellij.yc.client.YCCloud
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
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

class YCCloudComboBox(private val project: Project, connection: YCConnection? = null) : ComboBox<YCCloudComboBox.Item>(CollectionComboBoxModel()) {

    /**
     * Loading and Error are singleton placeholders that the renderer shows as status text, and
     * Cloud wraps one fetched cloud.
     */
    sealed interface Item {
        object Loading : Item
        object Error : Item
        class Cloud(val cloud: YCCloud) : Item
    }

    private val myIsLoading: AtomicBoolean = AtomicBoolean(false)
    // Id of the item to select once the next load completes
    private val mySelectOnLoad = AtomicReference<String?>()
    /**
     * Read again when a load finishes, to detect a connection switched mid-load.
     */
    private var myConnection: YCConnection? = connection

    private val coroutineScope = YCClientCoroutineScopeHolder.createChildScope("YCCloudComboBox")

    init {
        isSwingPopup = false
        renderer = Renderer()
        // With no connection yet this does nothing, and the first non-null connection given later
        // starts the load.
        load()
    }

    fun setConnection(connection: YCConnection?) {
        // A null connection is ignored, so the current list stays, and setting an equal connection
        // again does not reload.
        if (connection != null && myConnection != connection) {
            myConnection = connection
            load()
        }
    }

    /**
     * A later call overwrites an earlier id, and only a successful load consumes it, so after a
     * failed load the id stays queued.
     */
    fun selectAfterLoad(folderId: String) {
        mySelectOnLoad.set(folderId)
    }

    private fun load() {
        val connection = myConnection ?: return
        load(connection)
    }

    private fun load(connection: YCConnection) {
        // Only one load runs at a time; a call made while loading is dropped, and a connection
        // switched mid-load is fetched once the running load ends.
        if (myIsLoading.compareAndSet(false, true)) {
            // Runs on the EDT with any modality so the model can be updated while a modal dialog
            // is open.
            coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                // A disabled box holding only the Loading placeholder keeps the user from picking
                // a stale entry during the fetch.
                collectionModel.replaceAll(listOf(Item.Loading))
                collectionModel.selectedItem = collectionModel.getElementAt(0)
                isEnabled = false
                // Suspends this EDT coroutine while the fetch runs under a progress indicator, and
                // runCatching turns any failure into a Result.
                val result = withBackgroundProgress(
                    project, YCBundle.message("clouds.loading")) {
                    runCatching {
                        YCClient.withConnection(connection) { client ->
                            YCClientUtils.loadClouds(client)
                        }
                    }
                }
                result.onSuccess { clouds ->
                    isEnabled = true
                    // Clearing the flag here lets the follow-up load at the end of this block
                    // start.
                    myIsLoading.set(false)
                    collectionModel.replaceAll(clouds.map { Item.Cloud(it) })
                    // The queued id is taken and cleared, and if no loaded cloud has it, the first
                    // cloud is selected instead, while an empty list leaves no selection.
                    val preselectedItem = mySelectOnLoad.getAndSet(null)?.let { findItemById(it) }
                    if (preselectedItem != null) {
                        collectionModel.selectedItem = preselectedItem
                    } else if (collectionModel.size > 0) {
                        collectionModel.selectedItem = collectionModel.getElementAt(0)
                    }
                }
                result.onFailure { e ->
                    isEnabled = false
                    myIsLoading.set(false)
                    collectionModel.removeAll()
                    // A cancellation is rethrown so the coroutine ends, leaving the box empty and
                    // disabled and skipping the follow-up load.
                    if (e is CancellationException) {
                        throw e
                    } else {
                        collectionModel.add(Item.Error)
                        collectionModel.selectedItem = collectionModel.getElementAt(0)
                    }
                }
                // The connection was switched while this load ran: fetch the current one.
                if (myConnection != connection) {
                    load()
                }
            }
        }
    }

    /**
     * Linear scan that returns the first Cloud entry with the given id, or null if none matches.
     */
    private fun findItemById(id: String): Item? {
        for (i in 0 until collectionModel.size) {
            val item = collectionModel.getElementAt(i)
            if (item is Item.Cloud && item.cloud.id == id) {
                return item
            }
        }
        return null
    }

    class Renderer : ColoredListCellRenderer<Item>() {
        override fun customizeCellRenderer(
            list: JList<out Item>,
            value: Item?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value is Item.Loading) {
                append("Loading...")
            } else if (value is Item.Error) {
                append("Error loading data")
            } else if (value is Item.Cloud) {
                val cloud = value.cloud
                append(cloud.name)
                // Shows the id greyed after the name, as in a name followed by its id in
                // parentheses.
                append(" (${cloud.id})", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }
}

fun Row.ycCloudComboBox(project: Project): Cell<YCCloudComboBox> {
    return cell(YCCloudComboBox(project))
}

fun Cell<YCCloudComboBox>.bindConnection(connectionProp: ObservableProperty<YCConnection?>): Cell<YCCloudComboBox> {
    return applyToComponent {
        // Applies the property's current value at once, then every later change.
        setConnection(connectionProp.get())
        connectionProp.afterChange { connection ->
            setConnection(connection)
        }
    }
}

fun Cell<YCCloudComboBox>.selectCloud(cloudId: String?): Cell<YCCloudComboBox> {
    return applyToComponent {
        // A null or blank id is ignored, so any id queued earlier stays.
        if (!cloudId.isNullOrBlank()) {
            selectAfterLoad(cloudId)
        }
    }
}

fun Cell<YCCloudComboBox>.bindSelected(prop: ObservableMutableProperty<YCCloud?>): Cell<YCCloudComboBox> {
    return applyToComponent {
        // Skips re-entrant updates while the property is being set
        val mutex = AtomicBoolean()
        // Placeholder selections are skipped, so during a reload the property keeps the last
        // selected cloud.
        whenItemSelected {
            if (it is YCCloudComboBox.Item.Cloud) {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        prop.set(it.cloud)
                    } finally {
                        mutex.set(false)
                    }
                }
            }
        }
    }
}
