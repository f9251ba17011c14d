/*
 * Provides an editable combo box listing the versions of one Helm chart in a Helm repository, plus
 * UI DSL helpers that add it to a row and bind it to observable properties. Setting the chart or
 * the repository calls loadItems. It cancels any earlier load, disables the box, fetches versions
 * in the background, sorts them newest first, then refills and re-enables the box on the EDT.
 * While the box is disabled, selections are held in pendingSelection and applied when the versions
 * arrive. Bind helpers guard each listener with an AtomicBoolean through lockOrSkip to break
 * update loops.
 */
package com.telsaria.ampintellij.kubernetes.helm.ui.components

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampintellij.kubernetes.helm.repository.HelmRepository
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.UiUtils
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.text.SemVer
import java.util.concurrent.CancellationException
import javax.swing.DefaultComboBoxModel
import javax.swing.plaf.basic.BasicComboBoxEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.layout.ValidationInfoBuilder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Both chart and repository must be non-null before any load runs; until then the list stays
 * empty.
 */
class ChartVersionComboBox(
    val project: Project,
    chart: String? = null,
    repository: HelmRepository? = null
) : ComboBox<String>(DefaultComboBoxModel()) {

    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this)

    /**
     * Holds a selection requested while the box was disabled; the next successful load reads it
     * and clears it.
     */
    private var pendingSelection: Any? = null

    /**
     * Kept so that starting a new load cancels the one still running.
     */
    private var loadJob: Job? = null

    /**
     * True from the start of a load until its outcome, success or failure, is handled; bindLoading
     * mirrors it outward.
     */
    val loadingProp = AtomicBooleanProperty(false)

    var myChart: String? = chart
    var myRepository: HelmRepository? = repository

    private val editorTextField = ExtendableTextField()

    init {
        UiUtils.addExtension(
            editorTextField,
            AllIcons.General.InlineRefresh,
            AllIcons.General.InlineRefreshHover,
            "Refresh chart versions"
        ) {
            // Reloads with the cache bypassed and tries to keep the current version selected if it
            // is still listed.
            val prevChartVersion = selectedItem as? String
            loadItems(forceInvalidateCache = true, versionToSelect = prevChartVersion)
        }

        editorTextField.border = null
        editorTextField.isEditable = true
        // Every edit the user makes in the text field is pushed back as the selected item.
        editorTextField.whenTextChanged { if (editorTextField.isFocusOwner) selectedItem = editorTextField.text }

        setSwingPopup(false)
        isEditable = true

        // Reuses the extendable field as the editor so the refresh icon appears inside the combo
        // box.
        editor = object : BasicComboBoxEditor() {
            override fun createEditorComponent(): ExtendableTextField = editorTextField

            override fun setItem(anObject: Any?) {
                editor.text = anObject as? String ?: ""
            }

            // Typed text counts as an item only when it matches a loaded version; any other text
            // yields null.
            override fun getItem(): Any? {
                val version = editor.text
                (0..model.size).forEach {
                    val item = model.getElementAt(it)
                    if (item == version) {
                        return item
                    }
                }

                return null
            }
        }

        // Starts with an empty selection, then loads at once if the constructor was given both
        // chart and repository.
        selectedItem = ""
        loadItems()
    }

    public fun setChart(chart: String?) {
        myChart = chart

        loadItems()
    }

    public fun setRepository(repository: HelmRepository?) {
        myRepository = repository

        loadItems()
    }

    private fun loadItems(forceInvalidateCache: Boolean = false, versionToSelect: String? = null) {
        val chart = myChart ?: return
        val myRepository = myRepository ?: return

        loadingProp.set(true)
        // Disabling below also routes any selection made during the load into pendingSelection.
        removeAllItems()
        editorTextField.text = "Loading chart versions..."

        isEnabled = false

        loadJob?.cancel()
        // Any modality lets the result be applied even while a modal dialog is showing.
        loadJob = coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            val result = kotlin.runCatching {
                withContext(Dispatchers.Default) {
                    withBackgroundProgress(project, "Loading chart versions...", false) {
                        // Sorting by SemVer puts "1.10.0" before "1.2.0", which a plain string
                        // sort would not.
                        myRepository.loadVersions(chart, forceInvalidateCache)
                            .sortedByDescending { SemVer.parseFromText(it) }
                    }
                }
            }

            if (result.isFailure) {
                val t = result.exceptionOrNull()!!
                // A cancelled job is rethrown so it stops and leaves the box to the newer load;
                // other failures are logged and the list stays empty.
                if (t is CancellationException) throw t

                Logger.getInstance(CoroutineScope::class.java).warn("Error loading chart versions", t)
            }

            val charts = result.getOrNull()

            loadingProp.set(false)
            isEnabled = true

            removeAllItems()

            if (charts != null) {
                // An explicit version from refresh wins over a pending one; if neither is in the
                // list, for example pending "2.0.0" with results ["3.0.0", "1.0.0"], the first and
                // newest, "3.0.0", is chosen.
                val selection = versionToSelect ?: pendingSelection as? String
                pendingSelection = null
                charts.forEach { addItem(it) }
                if (selection != null && charts.contains(selection)) {
                    model.selectedItem = selection
                } else {
                    model.selectedItem = if (model.size > 0) model.getElementAt(0) else null
                }
                // Needed because assigning the model's selection directly skips setSelectedItem
                // and its notifications.
                selectedItemChanged()
            }
        }
    }

    /**
     * Selections arriving while a load is in progress are deferred instead of applied to an empty
     * model.
     */
    override fun setSelectedItem(anObject: Any?) {
        if (isEnabled) {
            super.setSelectedItem(anObject)
        } else {
            pendingSelection = anObject
        }
    }
}

fun Row.chartVersionComboBox(
    project: Project,
    chart: String? = null,
    repository: HelmRepository? = null
): Cell<ChartVersionComboBox> {
    // Every box created this way also gets the non-empty check applied on submit.
    return ChartVersionComboBox(project, chart, repository)
        .let { component -> cell(component) }
        .validateNotEmpty()
}

fun Cell<ChartVersionComboBox>.bindItem(property: ObservableMutableProperty<String>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        selectedItem = property.get()

        // Prevents update loops between the property and the combo box selection
        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip { selectedItem = property.get() }
        }

        // Only pushes selections while enabled, so clearing and refilling during a load never
        // writes into the property.
        whenItemSelected {
            if (isEnabled) {
                mutex.lockOrSkip { property.set(it) }
            }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindChart(property: ObservableMutableProperty<String>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        // Each change of the chart property starts a fresh version load.
        setChart(property.get())

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip { setChart(property.get()) }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindRepository(property: ObservableMutableProperty<HelmRepository>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        setRepository(property.get())

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip { setRepository(property.get()) }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindChartSupport(property: ObservableMutableProperty<HelmChartSupport>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        // Setting the chart and then the repository starts two loads; when both are set, the
        // second cancels the first.
        property.get()
            .let { chartSupport ->
                setChart(chartSupport.info.name)
                setRepository(chartSupport.info.repository)
            }

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip {
                val chartSupport = property.get()
                setChart(chartSupport.info.name)
                setRepository(chartSupport.info.repository)
            }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindLoading(property: ObservableMutableProperty<Boolean>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        // One-way copy: the combo box's loading state drives the property, never the reverse.
        property.set(loadingProp.get())

        loadingProp.afterChange { property.set(it) }
    }
}

fun Cell<ChartVersionComboBox>.validateNotEmpty(): Cell<ChartVersionComboBox> {
    return validationOnApply {
        // A hidden box always passes; a null or blank selection fails.
        when {
            !it.isVisible -> null
            it.selectedItem != null && (it.selectedItem as? String)?.isBlank() != true -> null
            else -> error("")
        }
    }
}
