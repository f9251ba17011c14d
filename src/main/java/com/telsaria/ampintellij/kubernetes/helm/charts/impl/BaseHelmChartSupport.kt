/*
 * Base for chart support entries that recognise a chart when the name and home of its chart file
 * both equal this entry's info; a chart with no chart file never matches.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi

abstract class BaseHelmChartSupport : HelmChartSupport {

    override fun matches(chart: HelmChartPsi): Boolean {
        val chartFile = chart.chartFilePsi ?: return false
        return chartFile.name == info.name && chartFile.home == info.home
    }

    override val title: String get() {
        return super.title
    }

}
