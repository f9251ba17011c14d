/*
 * A Swing combo box that lists the namespaces of a Docker registry configuration and fills itself
 * through a coroutine on the EDT that fetches data on the IO dispatcher. setRegistry starts a
 * load. The load either shows the config's fixed namespace at once or fetches the list through
 * DockerRegistrySupport, showing Loading or Error placeholders meanwhile. myIsLoading and
 * mySelectOnLoad let a selection requested during a fetch be applied once results arrive. The Row
 * and Cell extensions place the box in a UI DSL form and keep it in step with observable
 * properties for the registry and the chosen namespace name.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.telsaria.ampintellij.docker.registry.DockerRegistryNamespace
import com.telsaria.ampintellij.docker.registry.DockerRegistrySupport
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

internal class DockerRegistryNamespacesComboBox(private val project: Project) :
    ComboBox<DockerRegistryNamespacesComboBox.Item>(CollectionComboBoxModel()) {

    /**
     * Loading and Error are placeholders selected while no real namespaces are available. Only
     * Namespace carries a name that findItemByNamespaceName and bindSelected react to.
     */
    sealed interface Item {
        object Loading : Item
        object Error : Item
        class Namespace(val namespace: DockerRegistryNamespace) : Item
    }

    class Renderer : ColoredListCellRenderer<Item>() {
        override fun customizeCellRenderer(
            list: JList<out Item>,
            value: Item?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            val text = when (value) {
                is Item.Namespace -> value.namespace.name
                is Item.Loading -> "Loading..."
                is Item.Error -> "Error loading data"
                else -> ""
            }
            append(text)

            // The description follows the name in gray after a space, so name "team" with
            // description "shared" renders as "team shared".
            val description = (value as? Item.Namespace)?.namespace?.description
            if (description != null) {
                append(" $description", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope, so later loads
     * can still be launched.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())
    /**
     * This is true from the start of a background fetch until its result is applied. select reads
     * it to choose between selecting now and deferring.
     */
    private val myIsLoading = AtomicBoolean(false)
    // Namespace to select once the background loading has finished
    private val mySelectOnLoad = AtomicReference<String?>(null)
    private var myRegistry: DockerRegistryConfig? = null

    init {
        isSwingPopup = false
        renderer = Renderer()
        // myRegistry is still null here, so this returns at once; the list first fills on
        // setRegistry.
        load()
    }

    fun setRegistry(config: DockerRegistryConfig?) {
        // Comparison uses equals, so passing an equal config again does not reload.
        if (myRegistry != config) {
            myRegistry = config
            load()
        }
    }

    /**
     * When not loading, a name missing from the list yields null, which clears the selection.
     */
    fun select(namespace: String) {
        if (myIsLoading.get()) {
            selectAfterLoad(namespace)
        } else {
            collectionModel.selectedItem = findItemByNamespaceName(namespace)
        }
    }

    private fun selectAfterLoad(namespace: String) {
        mySelectOnLoad.set(namespace)
    }

    private fun load() {
        // A null registry leaves the current items and selection as they are.
        val config = myRegistry ?: return
        load(config)
    }

    private fun load(config: DockerRegistryConfig) {
        val namespace = config.namespace
        // A config with a fixed namespace skips the fetch and shows that single entry, selected.
        // This path never sets myIsLoading.
        if (namespace != null) {
            collectionModel.replaceAll(listOf(Item.Namespace(DockerRegistryNamespace(namespace))))
            collectionModel.selectedItem = collectionModel.getElementAt(0)
            return
        }

        // Only one load runs at a time; a call made while loading is dropped, and a registry
        // changed mid-load is loaded once the running load ends.
        if (myIsLoading.compareAndSet(false, true)) {
            // The current selection is remembered so that a reload keeps the same namespace if the
            // new list has it. A select call during the load overwrites it.
            val name = (collectionModel.selectedItem as? Item.Namespace)?.namespace?.name
            mySelectOnLoad.set(name)

            // ModalityState.any lets the EDT coroutine run even while a modal dialog is open.
            val modality = ModalityState.any()
            coroutineScope.launch(Dispatchers.EDT + modality.asContextElement()) {
                collectionModel.replaceAll(listOf(Item.Loading))
                collectionModel.selectedItem = collectionModel.getElementAt(0)
                // The box stays disabled during the load, so the Loading placeholder cannot be
                // picked.
                isEnabled = false

                // runCatching turns exceptions from resolve or getNamespaces into a failure
                // result. A support without WithNamespaces yields an empty list, which counts as
                // success.
                val namespacesResult = withBackgroundProgress(project, "Loading registry namespaces") {
                    withContext(Dispatchers.IO) {
                        runCatching {
                            (DockerRegistrySupport.resolve(config) as? DockerRegistrySupport.WithNamespaces)
                                ?.getNamespaces(config) ?: return@runCatching emptyList()
                        }
                    }
                }

                // With selectOnLoad "dev" and results [prod, dev], dev is selected. If dev is
                // absent, prod (the first item) is chosen. An empty list selects null. On failure
                // the Error item is shown and the box stays disabled.
                namespacesResult.fold(
                    onSuccess = { namespaces ->
                        collectionModel.replaceAll(namespaces.map { Item.Namespace(it) })
                        isEnabled = true
                        myIsLoading.set(false)
                        val selectOnLoad = mySelectOnLoad.getAndSet(null)
                        val item = selectOnLoad?.let { findItemByNamespaceName(it) }
                            ?: if (collectionModel.size > 0) collectionModel.getElementAt(0) else null
                        collectionModel.selectedItem = item
                    },
                    onFailure = {
                        collectionModel.replaceAll(listOf(Item.Error))
                        isEnabled = false
                        myIsLoading.set(false)
                        collectionModel.selectedItem = collectionModel.getElementAt(0)
                    }
                )
                // The registry was changed while this load ran: load the current one.
                if (myRegistry != config) {
                    // myIsLoading was already reset above, so this nested load's compareAndSet
                    // succeeds and fetches the current registry.
                    load()
                }
            }
        }
    }

    private fun findItemByNamespaceName(name: String): Item? {
        for (i in 0 until collectionModel.size) {
            // Null elements are skipped, so only Namespace items can match.
            val element = collectionModel.getElementAt(i) ?: continue
            val elementName = (element as? Item.Namespace)?.namespace?.name
            if (elementName == name) {
                return element
            }
        }
        return null
    }
}

internal fun Row.dockerRegistryNamespacesComboBox(project: Project): Cell<DockerRegistryNamespacesComboBox> {
    return cell(DockerRegistryNamespacesComboBox(project))
}

internal fun Cell<DockerRegistryNamespacesComboBox>.bindRegistry(registryProp: ObservableProperty<DockerRegistryConfig?>): Cell<DockerRegistryNamespacesComboBox> {
    return applyToComponent {
        // The current value is applied before subscribing, so the box matches the property from
        // the start.
        setRegistry(registryProp.get())
        registryProp.afterChange { setRegistry(it) }
    }
}

internal fun Cell<DockerRegistryNamespacesComboBox>.bindSelected(prop: ObservableMutableProperty<String?>): Cell<DockerRegistryNamespacesComboBox> {
    return applyToComponent {
        // Guards against feedback between property changes and combo box selection
        val mutex = AtomicBoolean()
        // A null initial name leaves the selection unchanged.
        prop.get()?.let { select(it) }
        prop.afterChange { name ->
            mutex.lockOrSkip {
                name?.let { select(name) }
            }
        }
        // Only Namespace items reach prop, so selecting Loading or Error leaves it unchanged.
        // While this block holds the mutex, the afterChange callback that prop.set triggers is
        // skipped, so it does not call select again.
        whenItemSelected { item ->
            if (item is DockerRegistryNamespacesComboBox.Item.Namespace) {
                val name = item.namespace.name
                mutex.lockOrSkip {
                    prop.set(name)
                }
            }
        }
    }
}
