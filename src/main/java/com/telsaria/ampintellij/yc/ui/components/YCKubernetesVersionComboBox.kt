/*
 * Shows the Kubernetes versions for one release channel in an IDE combo box and wires it into the
 * UI DSL. A load puts a disabled Loading placeholder in the model, fetches versions under
 * background progress, then, back on the EDT, fills the list or shows Error. The release channel,
 * the pending version to select and a loading flag are shared between the public setters and the
 * load coroutine. The Cell extensions call setReleaseChannel and selectAfterLoad, and copy chosen
 * versions into a property.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.client.YCClientCoroutineScopeHolder
import com.telsaria.ampintellij.yc.utils.YCKubernetesVersionsProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.collectionModel
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

class YCKubernetesVersionComboBox(
    private val project: Project,
    releaseChannel: String? = null
) : ComboBox<YCKubernetesVersionComboBox.Item>(CollectionComboBoxModel()) {

    /**
     * Guards against starting a second load while one is running; a release channel change during
     * a load triggers a new one once the running load finishes.
     */
    private val myIsLoading = AtomicBoolean(false)
    /**
     * Version to select when the next successful load fills the model; it is read and cleared
     * once, so it applies to one load only.
     */
    private val mySelectOnLoad = AtomicReference<String?>(null)

    /**
     * While null, load() does nothing, so the box stays empty until a channel arrives.
     */
    private var myReleaseChannel: String? = releaseChannel
    private val coroutineScope: CoroutineScope = YCClientCoroutineScopeHolder.createChildScope("YCCloudComboBox")

    init {
        isSwingPopup = false
        renderer = Renderer()
        // Loads at once only when a release channel was passed to the constructor.
        load()
    }

    fun setReleaseChannel(releaseChannel: String?) {
        // Null and unchanged values are ignored, so a box can never go back to having no channel
        // once it has one.
        if (releaseChannel != null && myReleaseChannel != releaseChannel) {
            myReleaseChannel = releaseChannel
            load()
        }
    }

    /**
     * Has no effect on a load that has already finished; it waits for the next load to complete.
     */
    fun selectAfterLoad(folderId: String) {
        mySelectOnLoad.set(folderId)
    }

    private fun load() {
        val releaseChannel = myReleaseChannel ?: return
        load(releaseChannel)
    }

    private fun load(releaseChannel: String) {
        // A call made during a running load is dropped here; the channel check after the fetch
        // picks up the change.
        if (myIsLoading.compareAndSet(false, true)) {
            // The any() modality lets the coroutine run on the EDT even while a modal dialog is
            // open.
            coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                collectionModel.replaceAll(listOf(Item.Loading))
                collectionModel.selectedItem = collectionModel.getElementAt(0)
                isEnabled = false

                // runCatching turns a failure into a Result, so both outcomes are handled on the
                // EDT below.
                val result = withBackgroundProgress(project, "Loading Kubernetes Cluster Versions") {
                    runCatching { YCKubernetesVersionsProvider.getInstance().getVersions(releaseChannel) }
                }
                result.onSuccess { versions ->
                    isEnabled = true
                    // The flag is cleared before the channel check so that the nested load() can
                    // pass compareAndSet.
                    myIsLoading.set(false)
                    // A stale result is dropped: with channel A loading, a switch to B discards
                    // A's list and starts loading B.
                    if (myReleaseChannel != releaseChannel) {
                        load()
                        return@onSuccess
                    }

                    val elements = versions.map { Item.Version(it) }
                    collectionModel.replaceAll(elements)

                    val currentVersion = mySelectOnLoad.getAndSet(null)
                    // An unknown or absent version falls back to the first item, and an empty list
                    // leaves nothing selected.
                    val preselected = currentVersion?.let(::findItemByVersion)
                    if (preselected != null) {
                        collectionModel.selectedItem = preselected
                    } else if (collectionModel.size > 0) {
                        collectionModel.selectedItem = collectionModel.getElementAt(0)
                    }
                }
                result.onFailure { e ->
                    isEnabled = false
                    myIsLoading.set(false)
                    collectionModel.removeAll()
                    // Cancellation is rethrown only after the flag and model are reset, so no
                    // Error item is shown for it.
                    if (e is CancellationException) {
                        throw e
                    }
                    if (myReleaseChannel != releaseChannel) {
                        load()
                        return@onFailure
                    }
                    // After a failure the box stays disabled and shows Error until the channel
                    // changes.
                    collectionModel.add(Item.Error)
                    collectionModel.selectedItem = collectionModel.getElementAt(0)
                }
            }
        }
    }

    /**
     * Linear scan that returns the first matching Version and skips placeholders.
     */
    private fun findItemByVersion(version: String): Item? {
        for (i in 0 until collectionModel.size) {
            val element = collectionModel.getElementAt(i)
            when (element) {
                is Item.Version -> if (element.version == version) return element
                else -> Unit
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
            when (value) {
                is Item.Loading -> append("Loading...")
                is Item.Error -> append("Error loading data")
                is Item.Version -> append(value.version)
                null -> {}
            }
        }
    }

    sealed interface Item {
        object Loading : Item
        object Error : Item
        class Version(val version: String) : Item
    }
}

fun Row.ycKubernetesVersionComboBox(project: Project, releaseChannel: String? = null): Cell<YCKubernetesVersionComboBox> =
    cell(YCKubernetesVersionComboBox(project, releaseChannel))


/**
 * Pushes the property's current value first, then follows each later change.
 */
fun Cell<YCKubernetesVersionComboBox>.bindReleaseChannel(releaseChannelProp: ObservableProperty<String>): Cell<YCKubernetesVersionComboBox> =
    applyToComponent {
        setReleaseChannel(releaseChannelProp.get())
        releaseChannelProp.afterChange { setReleaseChannel(it) }
    }


fun Cell<YCKubernetesVersionComboBox>.selectVersion(version: String?): Cell<YCKubernetesVersionComboBox> =
    applyToComponent {
        // Null or blank versions are ignored, leaving any earlier pending selection in place.
        if (!version.isNullOrBlank()) {
            selectAfterLoad(version)
        }
    }

/**
 * Binding goes one way only, from combo box to property, and Loading or Error selections never
 * reach it.
 */
fun Cell<YCKubernetesVersionComboBox>.bindSelected(
    prop: ObservableMutableProperty<String>,
): Cell<YCKubernetesVersionComboBox> =
    applyToComponent {
        val mutex = AtomicBoolean()
        whenItemSelected {
            val version = when (it) {
                is YCKubernetesVersionComboBox.Item.Version -> it.version
                else -> return@whenItemSelected
            }
            // Skips a nested selection event fired while prop.set is still running, so the
            // listener cannot re-enter itself.
            if (mutex.compareAndSet(false, true)) {
                try {
                    prop.set(version)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
