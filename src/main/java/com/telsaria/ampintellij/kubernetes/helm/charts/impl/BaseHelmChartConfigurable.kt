/*
 * Base for Helm chart configuration panels that keeps the loaded chart metadata and a loading flag
 * in observable properties of one property graph. Callers push state through setLoadingState and
 * setChartMetadata. The panel built by createPanel wraps the subclass's content and stays disabled
 * while loading is true.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartConfigurable
import com.telsaria.ampintellij.kubernetes.helm.repository.ChartMetadata
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel

abstract class BaseHelmChartConfigurable(
    protected val project: Project
) : HelmChartConfigurable {

    protected val graph = PropertyGraph()
    /**
     * Starts as null until metadata is supplied, and subclasses can bind to it.
     */
    protected val chartMetadataProp = graph.property<ChartMetadata?>(null)
    protected val chartLoadingProp = graph.property(false)

    abstract fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit

    override fun setLoadingState(loading: Boolean) {
        chartLoadingProp.set(loading)
    }

    override fun setChartMetadata(chartMetadata: ChartMetadata?) {
        chartMetadataProp.set(chartMetadata)
    }

    override fun createPanel(dialog: HDialogWrapper): DialogPanel {
        return panel {
            panel(mainContentPane(dialog))
                .enabledIf(!chartLoadingProp)
        }
    }

}
