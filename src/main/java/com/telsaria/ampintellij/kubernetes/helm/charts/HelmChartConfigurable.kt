/*
 * Contract for a chart-specific settings panel built for a dialog, given chart metadata or null
 * and a loading flag, and writing its values into YAML under an alias.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts

import com.telsaria.ampintellij.kubernetes.helm.repository.ChartMetadata
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper

import javax.swing.JComponent

import org.jetbrains.yaml.psi.YAMLMapping

interface HelmChartConfigurable {

    fun createPanel(dialog: HDialogWrapper): JComponent

    fun setChartMetadata(chartMetadata: ChartMetadata?)
    fun setLoadingState(loading: Boolean)

    fun updateValues(yamlMapping: YAMLMapping, alias: String)
}
