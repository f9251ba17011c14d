/*
 * Builds the dialog that adds a service's Helm chart as a dependency. The user picks a chart
 * support (only when more than one is offered), a dependency name and a version, and then edits
 * chart-specific settings. All state lives in one PropertyGraph. Changing the chart resets the
 * name and swaps the settings panel. Choosing a version loads chart metadata in the background,
 * and metadata and loading changes are forwarded to the chart's configurable. Public getters
 * expose the chosen name, chart, version, metadata and configurable.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampdepl.ThirdPartyService
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.repository.ChartMetadata
import com.telsaria.ampintellij.kubernetes.helm.ui.components.bindChartSupport
import com.telsaria.ampintellij.kubernetes.helm.ui.components.bindItem
import com.telsaria.ampintellij.kubernetes.helm.ui.components.bindLoading
import com.telsaria.ampintellij.kubernetes.helm.ui.components.chartVersionComboBox
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.or
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.util.concurrent.CancellationException
import javax.swing.JComponent
import javax.swing.JList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * charts must not be empty, because charts[0] is read during construction and an empty list throws
 * there.
 */
class HelmChartConfigurationDialog(
    project: Project,
    private val chartPsi: HelmChartPsi,
    private val service: ThirdPartyService,
    private val charts: List<HelmChartSupport>,
) : HDialogWrapper(project) {

    /**
     * Child scope created with this dialog as its argument; metadata loads are launched in it.
     */
    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this)

    private val graph = PropertyGraph()

    private val chartProp = graph.property(charts[0])
    val name: String get() = nameProp.get()
    /**
     * This must be declared after chartProp, because calculateSuggestedName reads chart through
     * chartProp while the object is still being initialised.
     */
    private val nameProp = graph.property(calculateSuggestedName())

    val metadata: ChartMetadata? get() = chartMetadataProp.get()
    val chart: HelmChartSupport get() = chartProp.get()
    val version: String? get() = chartVersionProp.get()

    private val chartVersionProp = graph.property<String?>(null)

    internal val chartMetadataProp = graph.property<ChartMetadata?>(null)

    private val loadingVersionProp = graph.property(false)

    internal val loadingMetadataProp = graph.property(false)

    /**
     * True while either the version list or the metadata is loading; it disables the settings
     * group and is pushed to the configurable.
     */
    private val loadingProp = loadingVersionProp.or(loadingMetadataProp)

    /**
     * Builds one configurable per chart id up front; if ids repeat, the last chart's configurable
     * wins.
     */
    private val configurables = charts.associate { chart -> chart.id to chart.createConfigurable(project) }
    /**
     * Caches each chart's panel by id, so switching back to a chart shows the same component with
     * its edits.
     */
    private val panels = mutableMapOf<String, JComponent>()

    /**
     * Assigned in createCenterPanel; selectConfigurable fails if it runs before that.
     */
    private lateinit var configurablePlaceholder: Placeholder

    val selectedConfigurable: HelmChartConfigurable? get() = configurables[chart.id]

    init {
        setTitle("Add ${service.title} to Helm chart")
        setWidth(500)
        init()

        chartProp.afterChange {
            // Replaces the name with the new chart's plain name, without the numbered suffix that
            // calculateSuggestedName may add.
            nameProp.set(chart.info.name)
        }

        chartVersionProp.afterChange { chartVersion ->
            if (chartVersion == null) {
                chartMetadataProp.set(null)
            } else {
                // Runs on the EDT with any modality, so the state updates still run while this
                // modal dialog is open.
                coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                    try {
                        loadingMetadataProp.set(true)
                        // The fetch runs off the EDT under a progress indicator that the user
                        // cannot cancel.
                        val metadata = withContext(Dispatchers.Default) {
                            withBackgroundProgress(
                                project,
                                "Loading chart metadata...",
                                false,
                            ) {
                                // With no repository the result is null, which clears the metadata
                                // like a failed load would.
                                chart.info.repository?.getChartMetadata(chart.info.name, chartVersion)
                            }
                        }
                        chartMetadataProp.set(metadata)
                    } catch (t: Throwable) {
                        // Cancellation is rethrown so the coroutine stops; any other error is
                        // logged and the metadata is cleared.
                        if (t is CancellationException) throw t
                        Logger.getInstance(CoroutineScope::class.java).warn("Error loading chart metadata", t)
                        chartMetadataProp.set(null)
                    } finally {
                        // Clears the flag on success, failure and cancellation alike.
                        loadingMetadataProp.set(false)
                    }
                }
            }
        }
        chartMetadataProp.afterChange { metadata ->
            selectedConfigurable?.setChartMetadata(metadata)
        }
        loadingProp.afterChange { loading ->
            selectedConfigurable?.setLoadingState(loading)
        }
    }

    override fun continuousValidation() = true

    override fun createCenterPanel(): DialogPanel = panel {
        // With a single chart no selector is shown, and chartProp keeps charts[0].
        if (charts.size > 1) {
            row(KubernetesBundle.title("helm.dependency.dialog.chart")) {
                comboBox(charts, object : ColoredListCellRenderer<HelmChartSupport>() {
                    override fun customizeCellRenderer(
                        list: JList<out HelmChartSupport>,
                        value: HelmChartSupport?,
                        index: Int,
                        selected: Boolean,
                        hasFocus: Boolean,
                    ) {
                        if (value != null) {
                            append(value.title)
                        }
                    }
                }).bindItem(chartProp).align(AlignX.FILL)
            }
        }
        row(KubernetesBundle.title("helm.dependency.dialog.name")) {
            textField()
                .bindText(nameProp)
                .validationOnApply { name ->
                    if (name.text.isBlank()) {
                        error(KubernetesBundle.message("helm.dependency.dialog.name.validation.blank"))
                    } else if (chartPsi.chartFilePsi?.findDependency(name.text) != null) {
                        error(KubernetesBundle.message("helm.dependency.dialog.name.validation.existing"))
                    } else {
                        null
                    }
                }.align(AlignX.FILL)
        }
        row(KubernetesBundle.title("helm.dependency.dialog.version")) {
            chartVersionComboBox(project)
                .bindChartSupport(chartProp)
                .bindLoading(loadingVersionProp)
                .bindItem(chartVersionProp)
                .align(AlignX.FILL)
        }
        // An empty label keeps the comment aligned with the fields above it.
        row("") {
            comment("Loading chart metadata...")
        }.visibleIf(loadingMetadataProp)
        panel {
            group(KubernetesBundle.message("helm.dependency.dialog.settings")) {
                row {
                    configurablePlaceholder = placeholder().align(AlignX.FILL)
                    selectConfigurable()
                    // A second chartProp listener, beside the one in init, swaps the panel on
                    // every chart change.
                    chartProp.afterChange {
                        selectConfigurable()
                    }
                }
            }
        }.enabledIf(loadingProp.not())
    }

    private fun selectConfigurable() {
        // Reuses the cached panel, or else creates one. With no configurable for the chart, it
        // returns and the placeholder keeps its previous panel.
        val panel = panels[chart.id] ?: selectedConfigurable?.createPanel(this) ?: return
        panels[chart.id] = panel
        configurablePlaceholder.component = panel
        // Earlier metadata updates went only to the configurable selected at that time, so the
        // panel shown now gets the current value.
        selectedConfigurable?.setChartMetadata(chartMetadataProp.get())
        updateSizeDialog()
    }

    private fun calculateSuggestedName(): String {
        val name = chart.info.name
        val duplicates = chartPsi.chartFilePsi?.dependencies
        // With no chart file or no dependencies, the plain chart name is used.
        if (duplicates.isNullOrEmpty()) return name

        // Append an increasing number until the name clashes with no existing dependency name or alias
        val existingNames = duplicates.mapNotNull { it.name }.distinct() + duplicates.mapNotNull { it.alias }
        var checkName = name
        var nameIndex = 2
        // Numbering starts at 2. For example, chart "redis" with existing "redis" and "redis2"
        // checks redis, then redis2, and returns "redis3".
        while (existingNames.contains(checkName)) {
            checkName = name + (nameIndex++)
        }
        return checkName
    }
}
