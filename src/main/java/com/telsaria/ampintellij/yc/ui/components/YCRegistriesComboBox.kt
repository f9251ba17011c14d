package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean
import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.client.YCClient
import com.telsaria.ampintellij.yc.client.YCClientUtils
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.collectionModel
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.GroupedComboBoxRenderer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import yandex.cloud.api.containerregistry.v1.RegistryServiceOuterClass

fun Row.ycRegistriesComboBox(project: Project): Cell<YCRegistriesComboBox> = cell(YCRegistriesComboBox(project))

fun Cell<YCRegistriesComboBox>.bindConnection(
    connectionProp: ObservableProperty<YCConnection?>,
): Cell<YCRegistriesComboBox> = applyToComponent {
    setConnection(connectionProp.get())
    connectionProp.afterChange { setConnection(it) }
}

fun Cell<YCRegistriesComboBox>.bindNamespaceId(
    prop: ObservableMutableProperty<String?>,
): Cell<YCRegistriesComboBox> = applyToComponent {
    // Shared by both directions so a property change that selects an item, and a selection that
    // sets the property, cannot trigger each other endlessly.
    val mutex = AtomicBoolean()
    val init = prop.get()
    if (init != null) {
        // Applies an existing value at bind time; a null value leaves the current selection alone.
        select(init)
    }
    prop.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                // A null value never clears the selection, so the box may still show the previous
                // namespace.
                if (it != null) {
                    select(it)
                }
            } finally {
                mutex.set(false)
            }
        }
    }
    // Only namespace items update the property; other item kinds are ignored.
    whenItemSelected {
        val namespace = when (it) {
            is YCRegistriesComboBox.Item.Namespace -> it.id
            else -> return@whenItemSelected
        }
        if (mutex.compareAndSet(false, true)) {
            try {
                prop.set(namespace)
            } finally {
                mutex.set(false)
            }
        }
    }
}


fun Cell<YCRegistriesComboBox>.bindNamespaceName(
    prop: ObservableMutableProperty<String?>,
): Cell<YCRegistriesComboBox> = applyToComponent {
    // One-way only: the name follows the selection, but setting the property does not change what
    // is selected.
    whenItemSelected {
        val namespace = when (it) {
            is YCRegistriesComboBox.Item.Namespace -> it.name
            else -> return@whenItemSelected
        }
        prop.set(namespace)
    }
}

class YCRegistriesComboBox(private val project: Project) : ComboBox<YCRegistriesComboBox.Item>(CollectionComboBoxModel()) {

    private val coroutineScope = CoroutineScope(SupervisorJob())

    private val myIsLoading: AtomicBoolean = AtomicBoolean(false)
    private val mySelectOnLoad: AtomicReference<String?> = AtomicReference(null)
    private var myConnection: YCConnection? = null
    private var myLoadJob: Job? = null
    private val mySeparators = mutableMapOf<String, ListSeparator>()

    init {
        setSwingPopup(false)
        renderer = Renderer(mySeparators)
        load()
    }

    /**
     * Sets YC connection to load registries from.
     * Triggers loading if the connection changes.
     *
     * @param connection The YC connection or null if not selected.
     */
    fun setConnection(connection: YCConnection?) {
        // Setting the same connection again does not reload; setting null keeps the current list
        // because load returns early without a connection.
        if (myConnection != connection) {
            myConnection = connection
            load()
        }
    }

    /**
     * Selects a registry item with the [namespace] id.
     *
     * - If loading, selection will be applied after loading completes.
     * - If the [namespace] is not found in the list loaded after a deferred selection, the first item will be selected instead.
     *
     * @param namespace The registry to select.
     */
    fun select(namespace: String) {
        // While loading, the model holds only the placeholder, so the namespace is stored and
        // applied when the load completes.
        if (!myIsLoading.get()) {
            collectionModel.selectedItem = findItemByNamespaceName(namespace)
        } else {
            selectAfterLoad(namespace)
        }
    }

    /**
     * A later call overwrites an earlier one; only the last requested namespace is applied.
     */
    private fun selectAfterLoad(namespace: String) {
        mySelectOnLoad.set(namespace)
    }

    private fun load() {
        val connection = myConnection ?: return

        load(connection)
    }

    private fun load(connection: YCConnection) {
        // Only one load runs at a time: a load requested while another is in flight cancels it and
        // starts over, keeping any deferred selection.
        val restarting = myLoadJob?.isActive == true
        myLoadJob?.cancel()
        if (myIsLoading.compareAndSet(false, true) || restarting) {
            // The current selection is remembered before the model is replaced with the loading
            // placeholder, so it can be restored once the new list arrives.
            val currentNamespace = (collectionModel.selectedItem as? Item.Namespace)?.id
            if (!restarting) mySelectOnLoad.set(currentNamespace)
            // Any modality lets the UI updates run even while a modal dialog holding this combo
            // box is open.
            val context = Dispatchers.EDT + ModalityState.any().asContextElement()
            myLoadJob = coroutineScope.launch(context) {
                collectionModel.replaceAll(listOf(Item.Loading))
                collectionModel.selectedItem = collectionModel.getElementAt(0)
                this@YCRegistriesComboBox.isEnabled = false

                val loadRegistriesResult = withBackgroundProgress(project, YCBundle.message("registries.loading")) {
                    runCatching {
                        YCClient.withConnection(connection) { client ->
                            // Registries of all folders are requested in parallel
                            YCClientUtils.loadFolders(client)
                                .flatMap { (_, folders) -> folders }
                                .map { folder ->
                                    val folderPath = "${folder.cloudTitle}/${folder.name}"
                                    // One request per folder runs concurrently; awaitAll fails as
                                    // a whole if any single folder request fails, which makes the
                                    // entire load end in the error state.
                                    async {
                                        client.containerRegistries().list(
                                            RegistryServiceOuterClass.ListRegistriesRequest.newBuilder()
                                                .setFolderId(folder.id)
                                                .build()
                                        ).registriesList.map { Item.Namespace(it.id, it.name, folderPath) }
                                    }
                                }
                                .awaitAll()
                                .flatten()
                        }
                    }
                }

                ensureActive()
                loadRegistriesResult.onSuccess {
                    val list = it
                    collectionModel.replaceAll(list)

                    // Separators are keyed by the id of the first registry in each folder group,
                    // so the renderer draws a folder header only above that item. Example:
                    // registries a and b in cloud/f1 give one separator, keyed by a.
                    mySeparators.clear()
                    val groups = list.groupBy { it.group }
                    val separators = groups.values.mapNotNull { it.firstOrNull() }
                        .associate { it.id to ListSeparator(it.group)}
                    mySeparators.putAll(separators)

                    this@YCRegistriesComboBox.isEnabled = true
                    // The loading flag is cleared before the deferred selection is read, so a
                    // select call arriving from now on applies directly instead of being stored
                    // and lost.
                    myIsLoading.set(false)
                    val registry = mySelectOnLoad.getAndSet(null)
                    // A deferred namespace missing from the new list falls back to the first item;
                    // an empty list leaves nothing selected.
                    collectionModel.selectedItem = registry?.let { findItemByNamespaceName(it) }
                        ?: if (collectionModel.size > 0) collectionModel.getElementAt(0) else null
                }

                // On failure the single error item is selected and the box stays disabled until
                // another load succeeds.
                loadRegistriesResult.onFailure {
                    collectionModel.replaceAll(listOf(Item.Error))

                    this@YCRegistriesComboBox.isEnabled = false
                    myIsLoading.set(false)
                    collectionModel.selectedItem = collectionModel.getElementAt(0)
                }
            }
        }
    }

    /**
     * Finds an item by its ID
     *
     * @param name The ID of the item to find.
     * @return The item with the specified ID or null if not found.
     */
    private fun findItemByNamespaceName(name: String): Item? {
        // Linear scan of the model; non-namespace items such as the loading or error placeholder
        // never match.
        for (i in 0 until collectionModel.size) {
            val element = collectionModel.getElementAt(i)
            if ((element as? Item.Namespace)?.id == name) {
                return element
            }
        }
        return null
    }

    class Renderer(
        private val separators: Map<String, ListSeparator>,
    ) : GroupedComboBoxRenderer<Item>() {
        override fun getText(item: Item?): String = when (item) {
            is Item.Namespace -> item.id
            is Item.Loading -> "Loading..."
            is Item.Error -> "Error loading data"
            else -> ""
        }

        override fun getSecondaryText(item: Item?): String? =
            (item as? Item.Namespace)?.name

        /**
         * Only items whose id is a key in the shared separator map start a group; the map is
         * filled in place by the combo box after each successful load.
         */
        override fun separatorFor(value: Item?): ListSeparator? =
            (value as? Item.Namespace)?.let { separators[it.id] }
    }

    /**
     * Represents an item in the list of YC registries.
     */
    sealed interface Item {
        /**
         * Represents a single registry item.
         *
         * @property id The unique identifier of the registry.
         * @property name The name of the registry.
         * @property group The folder path the registry belongs to.
         * @constructor Creates a new registry item.
         */
        class Namespace(val id: String, val name: String, val group: String) : Item

        /**
         * Represents a loading item shown while registries are being fetched.
         *
         * - Use to indicate background loading.
         * - When encountered on load complete, the registries list will be replaced with the result.
         */
        object Loading : Item

        /**
         * Represents an error item shown when registry loading fails.
         *
         * - Use to indicate a failure state during loading.
         */
        object Error : Item
    }
}
