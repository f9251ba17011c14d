/*
 * Builds an editable Docker image picker for UI DSL rows and binds it to observable properties.
 * Each load runs in a coroutine on the EDT. It fetches images from every repository under a
 * background progress task, groups them by repository title, fills the model and draws a separator
 * above each group's first entry. While a load runs, the combo is disabled, a spinner replaces the
 * refresh button, and selections are parked in pendingSelection until the images arrive. A new
 * load cancels the previous one, and the refresh button reloads with the cache invalidated.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.validation.WHEN_PROPERTY_CHANGED
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean
import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampintellij.docker.images.LocalImageProvider
import com.telsaria.ampintellij.ui.getScaled
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.IconButton
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ComboBoxCompositeEditor
import com.intellij.ui.EditorTextField
import com.intellij.ui.GroupedComboBoxRenderer
import com.intellij.ui.InplaceButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Dimension
import java.awt.event.ActionListener
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Wraps a new DockerImageComboBox in a cell that fails apply-time validation when nothing is
 * selected; selectedItemProvider can pick the initial image from the loaded model.
 */
fun Row.dockerImageComboBox(
    project: Project,
    repositories: List<ImageRepository> = emptyList(),
    selectedItemProvider: ((CollectionComboBoxModel<String>) -> String?)? = null
): Cell<DockerImageComboBox> {
    val comboBox = DockerImageComboBox(project, repositories, selectedItemProvider)
    return cell(comboBox).validateNotEmpty()
}

/**
 * Array form that forwards to the list overload, so it gets the same validation.
 */
fun Row.dockerImageComboBox(
    project: Project,
    repositories: Array<ImageRepository>,
    selectedItemProvider: ((CollectionComboBoxModel<String>) -> String?)? = null
): Cell<DockerImageComboBox> {
    return dockerImageComboBox(project, repositories.toList(), selectedItemProvider)
}

/**
 * Shows a single remote repository built from imagePrefix; title and exclude are passed on to
 * remoteImageRepository unchanged.
 */
fun Row.dockerImageComboBox(
    project: Project,
    imagePrefix: String,
    title: String = DockerBundle.message("docker.image.combobox.remote"),
    exclude: ((String) -> Boolean)? = null
): Cell<DockerImageComboBox> {
    val repositories = arrayOf<ImageRepository>(remoteImageRepository(imagePrefix, title, exclude))
    return dockerImageComboBox(project, repositories)
}

fun Cell<DockerImageComboBox>.validateNotEmpty(): Cell<DockerImageComboBox> =
    validationOnApply { combo ->
        if (combo.isVisible && (combo.selectedItem == null || combo.selectedItem?.isBlank() == true)) {
            error(DockerBundle.message("docker.image.combobox.validation.empty"))
        } else {
            null
        }
    }

/**
 * Two-way binding: property changes set the selection, and user selections write the property.
 */
fun Cell<DockerImageComboBox>.bindItem(property: ObservableMutableProperty<String>): Cell<DockerImageComboBox> =
    applyToComponent {
        // Revalidates whenever the property changes, so the empty-selection error clears as soon
        // as a value arrives.
        validationRequestor(WHEN_PROPERTY_CHANGED(property))
        // If a load is running, the selectedItem setter parks this value, and it is applied when
        // the images arrive.
        selectedItem = property.get()
        // Prevents the property and the combo box from updating each other in a loop
        val mutex = AtomicBoolean()
        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    selectedItem = property.get()
                } finally {
                    mutex.set(false)
                }
            }
        }
        whenItemSelected {
            // Selections made while loading are not written back, so the property keeps its value
            // while the model is being refilled.
            if (!loadingProp.get() && mutex.compareAndSet(false, true)) {
                try {
                    property.set(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }


/**
 * One-way mirror of the loading flag into property, starting from its current value.
 */
fun Cell<DockerImageComboBox>.bindLoading(property: ObservableMutableProperty<Boolean>): Cell<DockerImageComboBox> =
    applyToComponent {
        property.set(loadingProp.get())
        loadingProp.afterChange { property.set(it) }
    }

class DockerImageComboBox(
    val project: Project,
    imageRepositories: List<ImageRepository> = emptyList(),
    private val selectedItemProvider: ((CollectionComboBoxModel<String>) -> String?)? = null,
) : JPanel(BorderLayout()) {

    /**
     * Lets another plugin supply the editor field; only the first registered extension is used,
     * otherwise a plain EditorTextField is used.
     */
    interface TextFieldProvider {
        fun getTextField(project: Project): EditorTextField

        companion object {
            private val EP_NAME =
                ExtensionPointName.create<TextFieldProvider>("com.telsaria.ampintellij.docker.comboBoxEditorFieldProvider")

            fun getTextField(project: Project): EditorTextField {
                val extension = EP_NAME.extensionList.firstOrNull()
                return extension?.getTextField(project) ?: EditorTextField()
            }
        }
    }

    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this)

    private var myImageRepositories: List<ImageRepository> = imageRepositories
    private val myModel = CollectionComboBoxModel<String>()
    internal val myComboBox = ComboBox<String>(myModel)
    val textField = TextFieldProvider.getTextField(project)

    private val separators: MutableMap<String, ListSeparator> = mutableMapOf()
    /**
     * Selection requested while a load is running; it is consumed and cleared by the next load
     * that finishes.
     */
    private val pendingSelection = AtomicReference<Any?>()
    val loadingProp = AtomicBooleanProperty(false)
    /**
     * Job of the load in progress, kept so that a newer load can cancel it.
     */
    private val myLoadingJob: AtomicReference<Job?> = AtomicReference()

    /**
     * Reloads the current repositories and forces their caches to be invalidated.
     */
    private val myRefreshButton = run {
        val iconButton = IconButton(
            DockerBundle.message("docker.image.combobox.refresh"),
            AllIcons.General.InlineRefresh,
            AllIcons.General.InlineRefreshHover
        )
        val action = ActionListener {
            loadImages(imageRepositories = myImageRepositories, forceInvalidateCache = true)
        }
        object : InplaceButton(iconButton, action) {}.apply {
            preferredSize = Dimension(getScaled(20), getScaled(20))
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        }
    }

    // Keeps the model selection in sync with text typed into the editor
    private val textFieldDocumentListener = object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            myModel.setSelectedItem(textField.text)
        }
    }
    private val myLoadingSpinner: JLabel = JLabel(AnimatedIcon.Default()).also {
        it.isVisible = false
    }

    init {
        myComboBox.setSwingPopup(false)
        myComboBox.setEditable(true)
        // The editor combines the text field with the spinner and the refresh button, which
        // startLoading and stopLoading swap in and out.
        myComboBox.setEditor(
            ComboBoxCompositeEditor<String, EditorTextField>(
                textField,
                myLoadingSpinner, myRefreshButton
            )
        )
        myComboBox.setRenderer(DockerImageComboBoxRenderer(this))
        add(myComboBox, BorderLayout.CENTER)
        // Loading starts at once, so the model stays empty until the first job finishes.
        loadImages(imageRepositories)
    }

    /**
     * Reads the model selection, which follows typed text through the document listener.
     */
    var selectedItem: String?
        get() = myModel.getSelected()
        set(value) {
            if (!loadingProp.get()) {
                myModel.setSelectedItem(value)
            } else {
                pendingSelection.set(value)
            }
        }

    fun whenItemSelected(
        parentDisposable: Disposable? = null,
        listener: (String) -> Unit,
    ) {
        myComboBox.whenItemSelected(parentDisposable) {
            listener(it)
        }
    }

    private fun startLoading() {
        loadingProp.set(true)

        // Keeps the current non-blank selection only when nothing is pending yet, so a value set
        // through selectedItem before the load wins.
        val selected = (myComboBox.selectedItem as? String)
            ?.takeIf { it.isNotBlank() }
        pendingSelection.compareAndSet(null, selected)
        // The listener is detached before the loading message is written; otherwise that message
        // would become the model selection.
        textField.removeDocumentListener(textFieldDocumentListener)
        textField.text = DockerBundle.message("docker.image.combobox.loading")
        myRefreshButton.isVisible = false
        myLoadingSpinner.isVisible = true
        myComboBox.isEnabled = false
    }

    private fun stopLoading() {
        loadingProp.set(false)
        myComboBox.isEnabled = true
        myRefreshButton.isVisible = true
        myLoadingSpinner.isVisible = false
        // Reattached before the text is cleared, so the empty text becomes the model selection
        // until loadImages sets the chosen image.
        textField.addDocumentListener(textFieldDocumentListener)
        textField.text = ""
    }

    /**
     * Synchronized so that concurrent callers cannot interleave launching a job and swapping
     * myLoadingJob.
     */
    @Synchronized
    fun loadImages(
        imageRepositories: List<ImageRepository> = myImageRepositories,
        forceInvalidateCache: Boolean = false
    ) {
        // ModalityState.any() lets the job run on the EDT even while a modal dialog is open.
        val job = coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            myImageRepositories = imageRepositories

            startLoading()

            val images = withBackgroundProgress(project, "Loading Docker images...", false) {
                fetchImages(imageRepositories, forceInvalidateCache)
            }

            // yield() is a cancellation point, so a job replaced by a newer load stops here before
            // it touches the model.
            yield()
            stopLoading()

            separators.clear()
            // Maps each group's first image to a separator carrying the group title. For groups
            // X=[a,b] and Y=[c], the model becomes [a,b,c] with separators above a and c; first()
            // cannot fail because fetchImages drops empty groups.
            separators.putAll(images.map { (t, u) -> u.first() to ListSeparator(t) })
            myModel.replaceAll(images.values.flatten())

            // Pending selection, then the provider, then the latest image of the first group,
            // then the first local image, then the first image at all
            val selected = pendingSelection.getAndSet(null).let { it as? String }
                ?.takeIf { it.isNotBlank() }
                ?: selectedItemProvider?.invoke(myModel)
                ?: images.entries.firstOrNull()?.let { (title, groupImages) ->
                    imageRepositories.firstOrNull { it.title == title }
                        ?.latestImageProvider?.findLatest(groupImages)
                }
                ?: images[LocalImageProvider.TITLE]?.firstOrNull()
                ?: images.entries.firstOrNull()?.value?.firstOrNull()

            // When every fallback yields null, no explicit selection is made, and the model keeps
            // the blank selection left by stopLoading.
            selected?.let { myModel.setSelectedItem(it) }
            // Clears the stored job once this load has finished.
            myLoadingJob.set(null)
        }
        // The previous job, if any, is cancelled only after the new one has been launched.
        myLoadingJob.getAndSet(job)?.cancel()
    }

    /**
     * Loads every repository and groups the images by repository title, in the repositories'
     * order; an image shows once, under the first group that lists it, and empty groups are left
     * out.
     */
    private suspend fun fetchImages(
        imageRepositories: List<ImageRepository>,
        forceInvalidateCache: Boolean
    ): Map<String, List<String>> {
        val seen = mutableSetOf<String>()
        val result = LinkedHashMap<String, MutableList<String>>()
        for (repository in imageRepositories) {
            val images = repository.loadImages(forceInvalidateCache).filter { seen.add(it) }
            // Repositories that share a title merge into one group through getOrPut.
            if (images.isNotEmpty()) result.getOrPut(repository.title) { mutableListOf() }.addAll(images)
        }
        return result
    }

    /**
     * Swing does not pass the enabled state on to child components, so the text field is updated
     * by hand.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textField.isEnabled = enabled
    }

    data class Image(val tag: String, val group: String?)

    private class DockerImageComboBoxRenderer(val comboBox: DockerImageComboBox) :
        GroupedComboBoxRenderer<String>(comboBox) {

        override fun getText(item: String): String = item

        override fun getMaxWidth(): Int = MAX_WIDTH

        /**
         * Returns a separator only for the first image of each group, looked up in the map filled
         * by the latest load.
         */
        override fun separatorFor(value: String): ListSeparator? =
            comboBox.separators[value]

        companion object {
            const val MAX_WIDTH = 250
        }

    }
}
